/*
 * Shows a popup menu of actions for one app when the overflow view is clicked, then runs the
 * chosen one: launch the app, open its overview screen, open its store page, hide it from the
 * catalog, or ask the system to uninstall it. The context and app are fixed at construction, so
 * each listener serves a single row's app. The popup is inflated anew on every click.
 */
package com.lantetec.gameorganizer.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.utils.AppLauncher;

public class OnAppOverflowSelectionListener implements View.OnClickListener
{
    private Context context;
    private AppData app;

    public OnAppOverflowSelectionListener(Context context, AppData app) {
        this.context = context;
        this.app = app;
    }

    @Override
    public void onClick(View view) {
        // Anchoring the popup to the clicked view makes it open next to that view.
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.app_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = true;
                switch (item.getItemId()) {
                    case R.id.action_launch:
                        AppLauncher.launchApp(app, context);
                        break;
                    case R.id.action_show_details:
                        Intent intent = new Intent(context, AppOverviewActivity.class);
                        // The overview activity gets only the package name under "app_package",
                        // not the AppData object, so it has to look the app up by package itself.
                        intent.putExtra("app_package", app.apkPackage);
                        context.startActivity(intent);
                        break;
                    case R.id.action_show_play_store:
                        AppLauncher.showInGooglePlay(context, app);
                        break;
                    case R.id.action_remove:
                        // Unlike the delete case, no system intent is sent here; only the
                        // catalog's hideApp is called with the package name.
                        AppCatalog.getInstance().hideApp(app.apkPackage, false, context);
                        break;
                    case R.id.action_delete:
                        // ACTION_DELETE with a "package:" URI asks the system to show its
                        // uninstall confirmation for this package, so the uninstall itself is left
                        // to the system and the user.
                        Uri packageURI = Uri.parse("package:" + app.apkPackage);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                        context.startActivity(uninstallIntent);
                        break;
                    default:
                        // Returning false for unknown items tells the menu framework the click was
                        // not handled.
                        result = false;
                }
                return result;
            }
        });
        popup.show();
    }
}
