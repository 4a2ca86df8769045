package com.lantetec.gameorganizer.services.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppDb;
import com.lantetec.gameorganizer.data.AppSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(11)
class LauncherRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final int mCount = 10;
    /**
     * Filled only in onCreate. getCount and getViewAt read this list.
     */
    private List<WidgetItem> mWidgetItems = new ArrayList<>();
    private Context mContext;
    private int mAppWidgetId;

    public LauncherRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public void onCreate() {
        // When the "ALL" category is empty, the catalog is loaded from the database before it is
        // read.
        if (AppCatalog.getInstance().getAppsInCategory("ALL")==0) {
            AppDb.getInstance().loadAllApps(mContext);
        }
        List<AppData> apps = AppCatalog.getInstance().getApps(null);
        // The most-used apps come first, so the loop below takes the top entries.
        Collections.sort(apps, AppSorter.TOP_USAGE_SORTER);
        //берем топ-6
        int counter=0;
        for (AppData app : apps) {
            if (!app.isVisible) {
                continue;
            }
            mWidgetItems.add(new WidgetItem(app));
            counter++;
            // mCount/2 is 5 and the check runs after the increment, so the loop stops once 6
            // visible apps are added.
            if (counter>mCount/2) {
                break;
            }
        }
    }

    public void onDestroy() {
        // In onDestroy() you should tear down anything that was setup for your data source,
        // eg. cursors, connections, etc.
    }

    public int getCount() {
        return mWidgetItems.size();
    }

    public RemoteViews getViewAt(int position) {
        // position will always range from 0 to getCount() - 1.

        // We construct a remote views item based on our widget item xml file, and set the
        // text based on the position.
        WidgetItem item = mWidgetItems.get(position);
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.app_widget_item);
        // The icon must be a BitmapDrawable; any other Drawable type throws ClassCastException
        // here.
        Bitmap bitmap = ((BitmapDrawable)item.icon).getBitmap();
        // The copy is made in ARGB_4444 (2 bytes per pixel), then scaled without filtering to a
        // square of app_widget_icon_size.
        Bitmap clone = Bitmap.createScaledBitmap(bitmap.copy(Bitmap.Config.ARGB_4444,false),mContext.getResources().getDimensionPixelSize(R.dimen.app_widget_icon_size),mContext.getResources().getDimensionPixelSize(R.dimen.app_widget_icon_size),false);
        rv.setImageViewBitmap(R.id.widget_item_icon, clone);
        rv.setTextViewText(R.id.widget_item_text, item.name);
        Bundle extras = new Bundle();
        extras.putString(LauncherWidgetProvider.EXTRA_PACKAGE, item.appPackage);
        // Make it possible to distinguish the individual on-click
        // action of a given item
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // This fill-in intent is merged with the template PendingIntent set in
        // LauncherWidgetProvider.onUpdate and adds the package extra.
        rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
        return rv;
    }

    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Every item has id 0; hasStableIds returns false to match.
     */
    public long getItemId(int position) {
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    public void onDataSetChanged() {
        // This is triggered when you call AppWidgetManager notifyAppWidgetViewDataChanged
        // on the collection view corresponding to this factory. You can do heaving lifting in
        // here, synchronously. For example, if you need to process an image, fetch something
        // from the network, etc., it is ok to do it here, synchronously. The widget will remain
        // in its current state while work is being done here, so you don't need to worry about
        // locking up the widget.
    }

}
