/*
 * Builds the first catalog of installed apps on a background thread. It checks for a network
 * connection, keeps the packages that are neither system packages nor this app, turns each one
 * into an AppData that loads its extra data, and passes the whole list to AppCatalog in one call.
 * The GameOrganizer activity gets progress calls during the scan, and it is told when there is no
 * connection or when no game was found. The single shared instance holds no state of its own.
 */
package com.lantetec.gameorganizer.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lantetec.gameorganizer.GameOrganizer;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the installed packages for games on the first launch.
 */
public class AppScanner {

    private static final AppScanner instance = new AppScanner();

    public static AppScanner getInstance() {
        return instance;
    }

    private AppScanner() {
    }

    /**
     * This app itself is never cataloged.
     */
    public static boolean isExcludedApp(String packageName) {
        // Compares against the Java package of the GameOrganizer class, so it matches only a
        // package name equal to that Java package name.
        return GameOrganizer.class.getPackage().getName().equals(packageName);
    }

    /**
     * Runs off the UI thread. Every non-system package that is not excluded is stored with its
     * store details, hidden unless it is a game.
     */
    public void firstLaunchScan(final GameOrganizer activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                // With no active network, or one that is not connected, the scan stops before it
                // reads any package and nothing is added to the catalog.
                if (network == null || !network.isConnected()) {
                    activity.notifyNoInternet();
                    return;
                }
                PackageManager pm = activity.getPackageManager();
                List<PackageInfo> packs = new ArrayList<>();
                for (PackageInfo p : pm.getInstalledPackages(0)) {
                    // FLAG_SYSTEM is a bit in the flags mask, so a zero result means the flag is
                    // clear and preinstalled system packages are left out.
                    if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !isExcludedApp(p.packageName)) {
                        packs.add(p);
                    }
                }
                List<AppData> apps = new ArrayList<>();
                boolean gameFound = false;
                for (PackageInfo p : packs) {
                    // Progress is reported before each app, so for three packages the calls are
                    // 0/3, 1/3 and 2/3, and the call after the loop gives 3/3.
                    activity.setProgress(apps.size(), packs.size());
                    AppData app = new AppData(p, pm);
                    app.loadAdditionalData(true);
                    // The OR-assignment keeps gameFound true once any single app is a game.
                    gameFound |= app.isGame;
                    apps.add(app);
                }
                activity.setProgress(apps.size(), packs.size());
                // The catalog gets every app in one call after the loop, so nothing is stored if
                // the thread stops partway through.
                AppCatalog.getInstance().addAppList(apps, activity);
                if (!gameFound) {
                    activity.onNoGamesInstalled();
                }
            }
        }).start();
    }
}
