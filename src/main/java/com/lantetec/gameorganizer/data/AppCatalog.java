/*
 * Keeps one shared in-memory copy of the app records, with counts of visible apps per category and
 * in total, and mirrors every change into AppDb. Each mutator writes the database first, then
 * updates the cached record and the counts. When a GameOrganizer instance exists, it then rebuilds
 * that instance's category list and its list of visible apps. Counts must be lowered with
 * removeAppInCategory while a record still has its old visibility and category, and raised with
 * addAppCategory after the change. The cache starts empty and is filled through addAppList, which
 * AppDb.loadAllApps calls with the rows it reads from the database.
 */
package com.lantetec.gameorganizer.data;

import android.content.ContentValues;
import android.content.Context;

import com.lantetec.gameorganizer.GameOrganizer;
import com.lantetec.gameorganizer.data.AppData.AppDbEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * In-memory cache of the application records, kept in sync with the database
 */
public class AppCatalog {

    private static AppCatalog ourInstance = new AppCatalog();

    /**
     * Searched by a linear scan on the package name; the concurrent queue lets it be iterated
     * while other calls add or remove records, without a ConcurrentModificationException.
     */
    private Queue<AppData> appList = new ConcurrentLinkedQueue<>();
    /**
     * Counts only visible apps, keyed by the exact category string; a category whose last app is
     * removed keeps an entry of 0.
     */
    private Map<String, Integer> appsByCategory = new HashMap<>();
    /**
     * Number of counted visible apps, returned for the "ALL" category.
     */
    private int totalVisibleApps;

    public static AppCatalog getInstance() {
        return ourInstance;
    }

    private AppCatalog() {
    }

    public void addApp(AppData app, Context ctx) {
        addApp(app, true, ctx);
    }

    /**
     * Returns true only when the package had neither a database row nor a cached record; updating
     * an existing row or record returns false. Example: a package already in the table gives
     * affectedRows 1, so its row is updated in place and, even with needInsert set, no second row
     * is inserted.
     */
    public boolean addApp(AppData app, boolean needInsert, Context ctx) {
        boolean result = true;

        ContentValues undeletedValues = new ContentValues();
        undeletedValues.put(AppDbEntry.COLUMN_NAME_IS_NEW, 0);
        undeletedValues.put(AppDbEntry.COLUMN_NAME_VERSION, app.version);
        undeletedValues.put(AppDbEntry.COLUMN_NAME_VISIBLE, app.isVisible ? 1 : 0);
        undeletedValues.put(AppDbEntry.COLUMN_NAME_VOTES, app.votes);
        undeletedValues.put(AppDbEntry.COLUMN_NAME_CATEGORY, app.category);
        undeletedValues.put(AppDbEntry.COLUMN_NAME_IS_UPDATED, 1);

        final int affectedRows = AppDb.getInstance().updateAppValues(app.apkPackage, undeletedValues, ctx);

        if (affectedRows > 0) {
            result = false;
        }

        final AppData oldAppData = getApp(app.apkPackage);

        if (oldAppData != null) {
            // The old counts are taken off and the changed record is counted again.
            removeAppInCategory(oldAppData);
            oldAppData.isVisible = app.isVisible;
            oldAppData.version = app.version;
            oldAppData.votes = app.votes;
            oldAppData.category = app.category;
            oldAppData.isUpdated = true;
            oldAppData.isNew = false;
            oldAppData.uninstalled = false;
            addAppCategory(oldAppData);

            result = false;
        } else if (!appList.isEmpty()) { // only cache once the catalog has been loaded
            appList.add(app);
            addAppCategory(app);
        }

        // A row is inserted only when the update above touched none, so this method adds at most
        // one row per package.
        if (needInsert) {
            if (affectedRows == 0) {
                AppDb.getInstance().insertApp(app, ctx);
            }
        }

        final GameOrganizer appActivity = GameOrganizer.getInstance();

        if (null != appActivity) {
            // A hidden app that was not cached is not in the lists, so adding it needs no refresh.
            if (app.isVisible || oldAppData != null) {
                appActivity.setCategoryList();
                appActivity.setAppList(AppCatalog.getInstance().getApps(null));
            }
        }

        return result;
    }

    /**
     * Returns false when the package is not cached, though its database row is still set visible.
     */
    public boolean showApp(String appPackage, Context ctx) {
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put(AppDbEntry.COLUMN_NAME_VISIBLE, 1);
        AppDb.getInstance().updateAppValues(appPackage, values, ctx);

        final AppData oldAppData = getApp(appPackage);

        if (oldAppData == null) {
            result = false;
        } else {
            oldAppData.isVisible = true;
            // addAppCategory counts the total too; a side-store app only counts there.
            if (!oldAppData.isFromSideStore()) {
                addAppCategory(oldAppData);
            } else {
                totalVisibleApps++;
            }

            final GameOrganizer appActivity = GameOrganizer.getInstance();

            if (null != appActivity) {
                appActivity.setCategoryList();
                appActivity.setAppList(AppCatalog.getInstance().getApps(null));
            }
        }

        return result;
    }

    /**
     * Returns true only when the package was cached; either way the database row is hidden, and
     * flagged uninstalled when asked.
     */
    public boolean hideApp(String appPackage, boolean uninstalled, Context ctx) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put(AppDbEntry.COLUMN_NAME_VISIBLE, 0);
        if (uninstalled) {
            values.put(AppDbEntry.COLUMN_NAME_UNINSTALLED, 1);
        }
        AppDb.getInstance().updateAppValues(appPackage, values, ctx);

        final AppData oldAppData = getApp(appPackage);
        if (oldAppData != null) {
            // Must run before isVisible is cleared, because removeAppInCategory only uncounts
            // visible records.
            removeAppInCategory(oldAppData);
            oldAppData.uninstalled = uninstalled;
            oldAppData.isVisible = false;

            final GameOrganizer appActivity = GameOrganizer.getInstance();
            if (null != appActivity) {
                appActivity.setCategoryList();
                appActivity.setAppList(AppCatalog.getInstance().getApps(null));
            }

            result = true;
        }

        return result;
    }

    /**
     * The database row is deleted even when the package is not cached; the lists are refreshed
     * only if the removed app was visible, since a hidden app was never listed.
     */
    public void removeApp(String appPackage, Context ctx) {
        AppDb.getInstance().removeApp(appPackage, ctx);

        final AppData app = getApp(appPackage);

        if (app != null) {
            appList.remove(app);
            removeAppInCategory(app);

            final GameOrganizer appActivity = GameOrganizer.getInstance();
            if (app.isVisible && null != appActivity) {
                appActivity.setCategoryList();
                appActivity.setAppList(AppCatalog.getInstance().getApps(null));
            }
        }
    }
    public void addAppList(List<AppData> apps, Context ctx) {
        addAppList(apps, true, ctx);
    }

    /**
     * Pass needInsert as false when the records came from the database, as AppDb.loadAllApps does,
     * so they are not inserted a second time.
     */
    public void addAppList(List<AppData> apps, boolean needInsert, Context ctx) {
        appList.addAll(apps);
        for (final AppData app : apps) {
            addAppCategory(app);
        }

        if (needInsert) {
            AppDb.getInstance().insertAppList(apps, ctx);
        }

        final GameOrganizer appActivity = GameOrganizer.getInstance();
        if (null != appActivity) {
            appActivity.setCategoryList();
            appActivity.setAppList(AppCatalog.getInstance().getApps(null));
        }
    }

    /**
     * Hidden apps are neither counted nor given a category entry. Example: adding two visible apps
     * of category "GAME_ACTION" leaves that entry at 2 and raises the total by 2.
     */
    private void addAppCategory(AppData app) {
        if (app.isVisible) {
            totalVisibleApps++;
            if (!appsByCategory.containsKey(app.category)) {
                appsByCategory.put(app.category, 1);
            } else {
                appsByCategory.put(app.category, appsByCategory.get(app.category) + 1);
            }
        }
    }

    /**
     * Only a visible app was counted, so only a visible app lowers the total and its category
     * count. A category count never goes below 0. A category that has no entry is left untouched.
     */
    private void removeAppInCategory(AppData app) {
        if (!app.isVisible) {
            return;
        }
        totalVisibleApps--;
        final Integer numInCategory = appsByCategory.get(app.category);
        if (numInCategory != null) {
            if (numInCategory <= 1) {
                appsByCategory.put(app.category, 0);
            } else {
                appsByCategory.put(app.category, numInCategory - 1);
            }
        }
    }

    /**
     * "ALL" stands for every counted visible app, and a category never counted gives 0. Example:
     * with visible apps in two categories holding 3 and 2, "ALL" returns 5.
     */
    public int getAppsInCategory(String category) {
        int result;
        if ("ALL".equals(category)) {
            result = totalVisibleApps;
        } else {
            Integer value = appsByCategory.get(category);
            result = value == null ? 0 : value;
        }
        return result;
    }

    /**
     * Matches the package exactly and ignores visibility, unlike AppDb.hasApp, which checks only
     * visible rows.
     */
    public boolean hasApp(String appPackage) {
        boolean result = false;
        for (AppData app : appList) {
            if (app.apkPackage.equals(appPackage)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the live queue, not a copy, so changes made through it bypass the counts and the
     * database.
     */
    public Queue<AppData> getAllApps() {
        return appList;
    }

    /**
     * Builds a new list of visible apps in queue order; a null category selects every visible app,
     * and any other category is matched ignoring case.
     */
    public List<AppData> getApps(String category) {
        final List<AppData> result = new ArrayList<>();
        for (final AppData app : appList) {
            if (app.isVisible && (category == null || app.category.equalsIgnoreCase(category))) {
                result.add(app);
            }
        }

        return result;
    }

    /**
     * Returns the first record whose package equals the argument, or null when none does.
     */
    public AppData getApp(String apkPackage) {
        AppData result = null;

        for (final AppData app : appList) {
            if (app.apkPackage.equals(apkPackage)) {
                result = app;
                break;
            }
        }

        return result;
    }
}
