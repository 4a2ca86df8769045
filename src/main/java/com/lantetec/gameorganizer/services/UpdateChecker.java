/*
 * Background service that refreshes stored game data when it receives the check-updates intent,
 * running at most once per fifteen minutes in a process. For each visible app in AppCatalog it
 * asks PlayMarketApi for store details, fills in a missing install date from PackageManager, and
 * commits the app only if either step set the shared modified flag. It then scans installed
 * non-system packages and adds those the catalog lacks through addInstalledApp. onCreate and
 * onDestroy keep the static instance pointing at the running service.
 */
package com.lantetec.gameorganizer.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppDb;
import com.lantetec.gameorganizer.data.GlobalStat;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Queue;

/**
 * Сервис отслеживания обновлений
 */

public class UpdateChecker extends IntentService {

    private static final String TAG = UpdateChecker.class.getSimpleName();
    public static final String UPDATE_ACTION = "com.lantetec.intent.action.CHECK_UPDATES";

    /**
     * минимальный период обновлений (в мс)
     */
    public static final long MIN_UPDATE_PERIOD = 15*60000;

    /**
     * время последнего обновления
     */
    private static volatile long lastIntentTime;

    /**
     * текущий экземпляр сервиса
     */
    private static UpdateChecker instance;

    /**
     * были ли изменены данные текущей игры
     */
    private volatile boolean modified;

    public UpdateChecker() {
        super(UpdateChecker.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null whenever no service object is alive.
        instance=this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance=null;
    }

    public static UpdateChecker getInstance() {
        return instance;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are logged and ignored.
        if (!UPDATE_ACTION.equals(intent.getAction())) {
            Log.w(TAG,"Unknown action "+intent.getAction()+" found in intent!");
            return;
        }

        //проверяем, не исчерпан ли лимит обновлений
        long now = System.currentTimeMillis();
        // lastIntentTime is static and starts at zero, so the first run in a process always
        // proceeds; with a previous run at 0 ms, one at 600000 ms is dropped because 600000 <
        // 900000.
        if (now - lastIntentTime < MIN_UPDATE_PERIOD) {
            return;
        }
        // Recorded before the work starts, so a run that fails still blocks further runs for the
        // full period.
        lastIntentTime = now;

        // An empty catalog is loaded from the database first and checked again; if it is still
        // empty, nothing is done.
        if (AppCatalog.getInstance().getAllApps().isEmpty()) {
            AppDb.getInstance().loadAllApps(this);
        }
        if (AppCatalog.getInstance().getAllApps().isEmpty()) {
            //ничего не делаем
            return;
        }
        Queue<AppData> apps = AppCatalog.getInstance().getAllApps();
        for (AppData app:apps) {
            if (!app.isVisible) {
                continue;
            }
            //проверяем обновления игры
            modified = false;
            // Any exception from the store lookup is caught so one app cannot stop the loop; the
            // install-date fix still runs for that app.
            try {
                checkGPUpdate(app);
            } catch (Exception ex) {
                Log.e(TAG, "Unable to check GP details", ex);
            }
            fixIncompleteDetails(app);
            if (modified) {
                app.commit(this);
            }
        }
        checkInstalledApps();
    }

    /**
     * Проверяем наличие обновления игры
     * @param app данные игры
     */
    private void checkGPUpdate(AppData app) {
        // Side-store apps are not looked up on Play Market.
        if (app.isFromSideStore()) {
            return;
        }
        PlayMarketApi.AppDetails details = PlayMarketApi.getAppDetails(app.apkPackage);
        if (details.isEmpty) { //не смогли получить данные
            return;
        }
        // A store category not starting with "GAME" hides the app instead of copying its version
        // data.
        if (!details.category.startsWith("GAME")) {
            app.isVisible=false;
            modified=true;
        } else {
            // Each store field is copied only when the stored value is null or different, so
            // unchanged apps are not committed again.
            if ((app.newVersion==null) || (!app.newVersion.equals(details.currentVersion))) {
                app.newVersion=details.currentVersion;
                modified=true;
            }
            if ((app.whatsNew==null) || (!app.whatsNew.equals(details.whatsNew))) {
                app.whatsNew=details.whatsNew;
                modified=true;
            }
            if ((app.newSize==null) || (!app.newSize.equals(details.size))) {
                app.newSize=details.size;
                modified=true;
            }
            if ((app.lastUpdateDate==null) || (!app.lastUpdateDate.equals(details.lastUpdateDate))) {
                app.lastUpdateDate=details.lastUpdateDate;
                modified=true;
            }
        }
    }

    /**
     * доисследуем данные по игре
     * @param app данные игры
     */
    private void fixIncompleteDetails(AppData app) {
        // A null or zero install date counts as unknown; it is approximated by the last-modified
        // time of the app's data directory, and a missing directory gives 0, which is again
        // treated as unknown on the next run.
        if ((app.installDate==null) || (app.installDate.getTime()==0)) {
            //дата установки неизвестна
            try {
                PackageInfo info = getPackageManager().getPackageInfo(app.apkPackage, 0);
                String appFile = info.applicationInfo.dataDir;
                app.installDate=new Date(new File(appFile).lastModified());
            } catch (PackageManager.NameNotFoundException e) {
                //такой игры не установлено?
                app.isVisible=false;
            }
            // Set in both branches, so a hidden app is committed too.
            modified = true;
        }
    }

    /**
     * Сканируем список установленных игр, если появилось что-то новое - добавляем на учет.
     */
    private void checkInstalledApps() {
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (PackageInfo p : packs) {
            // skip system packs
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }
            // Only packages that are neither excluded by AppScanner nor already in the catalog are
            // added.
            if (!AppScanner.isExcludedApp(p.packageName) && !AppCatalog.getInstance().hasApp(p.packageName)) {
                addInstalledApp(p, true, this);
            }
        }
    }

    /**
     * Hands an installed game to the catalog, which marks a known one updated. Only when counted
     * do the totals change.
     */
    static void addInstalledApp(PackageInfo p, boolean counted, Context ctx) {
        AppData appData = new AppData(p, ctx.getPackageManager());
        appData.loadAdditionalData(false);
        // The new AppData must still be visible after loadAdditionalData; otherwise nothing is
        // added or counted.
        if (appData.isVisible) { //добавляем только если нужно
            boolean installed = AppCatalog.getInstance().addApp(appData, true, ctx);
            // With counted set, addApp's result decides which total changes: true adds 1 to
            // APPS_INSTALLED_TOTAL, false adds -1 to APPS_UNINSTALLED_TOTAL.
            if (counted && installed) {
                GlobalStat.getInstance(ctx).addValue(GlobalStat.Stat.APPS_INSTALLED_TOTAL, 1);
            } else if (counted) {
                GlobalStat.getInstance(ctx).addValue(GlobalStat.Stat.APPS_UNINSTALLED_TOTAL, -1);
            }
        }
    }

}
