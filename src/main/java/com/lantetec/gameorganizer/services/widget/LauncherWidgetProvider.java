/*
 * Home-screen widget provider that shows a list of games and launches the one tapped. onUpdate
 * binds the list to LauncherWidgetService and sets a broadcast template aimed back at this
 * provider with LAUNCH_ACTION. Each list item's fill-in intent adds EXTRA_PACKAGE, so onReceive
 * gets the package and passes it to AppLauncher. TOAST_ACTION only shows the package in a toast.
 */
package com.lantetec.gameorganizer.services.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.utils.AppLauncher;

public class LauncherWidgetProvider extends AppWidgetProvider {

    public static final String LAUNCH_ACTION = "com.lantetec.gameorganizer.widget.LAUNCH_ACTION";
    public static final String TOAST_ACTION = "com.lantetec.gameorganizer.widget.TOAST_ACTION";
    public static final String EXTRA_PACKAGE = "com.lantetec.gameorganizer.widget.EXTRA_PACKAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager.getInstance(context);

        if (intent.getAction().equals(TOAST_ACTION)) {
            Toast.makeText(context, "Touched view " + intent.getStringExtra(EXTRA_PACKAGE),
                    Toast.LENGTH_SHORT).show();
        }
        // The package comes from the tapped item's fill-in extras merged into the template intent.
        if (intent.getAction().equals(LAUNCH_ACTION)) {
            AppLauncher.launchApp(intent.getStringExtra(EXTRA_PACKAGE), context);
        }
        // Passing the intent on lets the base class route standard widget broadcasts, such as
        // updates, to onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Intent intent = new Intent(context, LauncherWidgetService.class);

        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.app_widget);

        Intent launchIntent = new Intent(context, LauncherWidgetProvider.class);
        launchIntent.setAction(LauncherWidgetProvider.LAUNCH_ACTION);
        // Set the action for the intent.
        // When the user touches a particular view, it will have the effect of
        // broadcasting LAUNCH_ACTION.

        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one template PendingIntent for the widget
        // and updates its extras.
        PendingIntent launchPendingIntent = PendingIntent.getBroadcast(context, 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The list rows are built by the factory that LauncherWidgetService returns for this
        // intent.
        rv.setRemoteAdapter(R.id.widget_content, intent);
        rv.setPendingIntentTemplate(R.id.widget_content, launchPendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetIds, rv);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
