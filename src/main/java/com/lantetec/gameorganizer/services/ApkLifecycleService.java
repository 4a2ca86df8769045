package com.lantetec.gameorganizer.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppDb;
import com.lantetec.gameorganizer.data.GlobalStat;

/**
 * Follows the package installs and removals that the system announces.
 */
public class ApkLifecycleService extends IntentService {

    private static final String TAG = ApkLifecycleService.class.getSimpleName();

    private static ApkLifecycleService instance;

    /**
     * Hands the system's package broadcasts on to the service.
     */
    public static class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(intent).setClass(context, ApkLifecycleService.class));
        }
    }

    public ApkLifecycleService() {
        super(ApkLifecycleService.class.getSimpleName());
    }

    public static ApkLifecycleService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * A removed game (not one being replaced) is marked uninstalled and hidden and counted; an
     * added game is handed to the catalog, which marks a known one updated.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String apkPackage = intent.getData().getSchemeSpecificPart();
        if (AppCatalog.getInstance().getAllApps().isEmpty()) {
            AppDb.getInstance().loadAllApps(this);
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            AppData app = AppCatalog.getInstance().getApp(apkPackage);
            if (app != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                AppCatalog.getInstance().hideApp(apkPackage, true, this);
                if (app.isGame) {
                    GlobalStat.getInstance(this).addValue(GlobalStat.Stat.APPS_UNINSTALLED_TOTAL, 1);
                }
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            try {
                // An update changes neither total.
                UpdateChecker.addInstalledApp(getPackageManager().getPackageInfo(apkPackage, 0),
                        !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false), this);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Added package not found " + apkPackage);
            }
        }
    }
}
