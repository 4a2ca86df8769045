/*
 * Holds one installed app's details, usage figures and store update data, and converts them to and
 * from rows of the apps table. A record is built from the package manager, completed with store
 * details through loadAdditionalData, and then written in full through getDbValues; records read
 * back use fromDbCursor. Later changes to usage and update fields are saved with commit or the two
 * setters, while visibility and category changes go through AppCatalog.
 */
package com.lantetec.gameorganizer.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;
import android.util.Log;

import com.lantetec.gameorganizer.GameOrganizer;
import com.lantetec.gameorganizer.services.PlayMarketApi;

import java.util.Date;

/**
 * Application record
 */
public class AppData {

    /**
     * Category of an app that has no store details; isFromSideStore tests for it.
     */
    public static final String UNKNOWN_CATEGORY = "UNKNOWN";

    /**
     * Names of the apps table and its columns; BaseColumns adds the _ID and _COUNT names.
     */
    public static abstract class AppDbEntry implements BaseColumns {
        public static final String TABLE_NAME = "apps";
        public static final String COLUMN_NAME_PACKAGE = "package";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_CATEGORY = "category";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_STARS = "stars";
        public static final String COLUMN_NAME_VOTES = "votes";
        public static final String COLUMN_NAME_VISIBLE = "visible";
        public static final String COLUMN_NAME_LAST_USAGE = "last_usage";
        public static final String COLUMN_NAME_IS_NEW = "is_new";
        public static final String COLUMN_NAME_INSTALL_DATE = "install_date";
        public static final String COLUMN_NAME_TOTAL_PLAYED = "total_played";
        public static final String COLUMN_NAME_TOTAL_SESSIONS = "total_sessions";
        public static final String COLUMN_NAME_NOTIFICATIONS = "notifications";
        public static final String COLUMN_NAME_IS_UPDATED = "is_updated";
        public static final String COLUMN_NAME_NEW_VERSION = "new_version";
        public static final String COLUMN_NAME_NEW_SIZE = "new_size";
        public static final String COLUMN_NAME_WHATS_NEW = "whats_new";
        public static final String COLUMN_NAME_LAST_UPDATE = "last_update";
        public static final String COLUMN_NAME_UNINSTALLED = "uninstalled";
    }

    public String name;
    public String apkPackage;
    public String version;
    public String category = UNKNOWN_CATEGORY;

    /**
     * Loaded from the package manager and never stored in the database.
     */
    public Drawable icon;

    public float stars;
    public int votes;
    /**
     * Set only from the category: true when the category starts with "GAME".
     */
    public boolean isGame;

    public boolean isVisible;
    public Date lastUsage;
    public Date installDate;
    public boolean isNew;
    public long totalSessions;
    public long totalPlayed;
    public boolean isUpdated;
    public int notifications;
    public String newVersion;
    public String newSize;
    public String whatsNew;
    public Date lastUpdateDate;
    public boolean uninstalled;

    public AppData() {
    }

    /**
     * The install date is the time the package was first installed.
     */
    public AppData(PackageInfo packageInfo, PackageManager pm) {
        name = packageInfo.applicationInfo.loadLabel(pm).toString();
        apkPackage = packageInfo.packageName;
        version = packageInfo.versionName;
        icon = packageInfo.applicationInfo.loadIcon(pm);

        installDate = new Date(packageInfo.firstInstallTime);
    }

    /**
     * Fills the store fields from PlayMarketApi and returns true, or returns false and changes
     * nothing when the details are empty. The app is made visible only when it is a game: a
     * category "GAME_PUZZLE" gives isGame and isVisible true, and any other category hides it.
     * With initial false, the app is also marked new. Usage counters and notifications are reset
     * to 0.
     */
    public boolean loadAdditionalData(boolean initial) {
        boolean result = false;

        final PlayMarketApi.AppDetails appDetails = PlayMarketApi.getAppDetails(apkPackage);

        if (!appDetails.isEmpty) {
            stars = (float) appDetails.stars;
            votes = appDetails.votes;
            category = appDetails.category;
            newVersion = appDetails.currentVersion;
            whatsNew = appDetails.whatsNew;
            newSize = appDetails.size;
            lastUpdateDate = appDetails.lastUpdateDate;

            isGame = category.startsWith("GAME");
            isVisible = isGame;
            if (!initial) {
                isNew = true;
            }

            totalPlayed = 0;
            totalSessions = 0;
            notifications = 0;

            result = true;
        }

        return result;
    }

    /**
     * Reads columns by offset from the package column, so the table must list package, name,
     * version, category, stars, votes, visible, last_usage, is_new, install_date, total_played,
     * total_sessions, is_updated, notifications, new_version, new_size, whats_new, last_update and
     * uninstalled in that order.
     */
    public void fromDbCursor(Cursor cursor) {
        int first = cursor.getColumnIndex(AppDbEntry.COLUMN_NAME_PACKAGE);
        apkPackage =  cursor.getString(first + 0);
        name = cursor.getString(first + 1);
        version = cursor.getString(first + 2);
        category =  cursor.getString(first + 3);
        isGame = category.startsWith("GAME");
        stars =  cursor.getFloat(first + 4);
        votes =  cursor.getInt(first + 5);
        isVisible = cursor.getInt(first + 6) == 1;
        // A stored 0 gives the epoch Date here, not null, so getLastUsageStr never returns an
        // empty string for a loaded record.
        lastUsage =  new Date(cursor.getLong(first + 7));

        try {
            // When the package is no longer installed, the icon stays null and only a debug log
            // line is written.
            final PackageManager pm = GameOrganizer.getContext().getPackageManager();
            icon = pm.getApplicationIcon(apkPackage);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("TEST", "Unable to find icon " + apkPackage);
        }

        isNew = cursor.getInt(first + 8) == 1;
        installDate = new Date(cursor.getLong(first + 9));
        totalPlayed = cursor.getLong(first + 10);
        totalSessions = cursor.getLong(first + 11);
        isUpdated = cursor.getInt(first + 12) == 1;
        notifications = cursor.getInt(first + 13);
        newVersion = cursor.getString(first + 14);
        newSize = cursor.getString(first + 15);
        whatsNew = cursor.getString(first + 16);
        lastUpdateDate = new Date(cursor.getLong(first + 17));
        uninstalled = cursor.getInt(first + 18) == 1;
    }

    /**
     * Builds a full row for insert; null dates are stored as 0.
     */
    public ContentValues getDbValues() {
        ContentValues values = new ContentValues();
        values.put(AppDbEntry.COLUMN_NAME_PACKAGE, apkPackage);
        values.put(AppDbEntry.COLUMN_NAME_NAME, name);
        values.put(AppDbEntry.COLUMN_NAME_VERSION, version);
        values.put(AppDbEntry.COLUMN_NAME_CATEGORY, category);
        values.put(AppDbEntry.COLUMN_NAME_STARS, stars);
        values.put(AppDbEntry.COLUMN_NAME_VOTES, votes);
        values.put(AppDbEntry.COLUMN_NAME_VISIBLE, isVisible ? 1 : 0);
        values.put(AppDbEntry.COLUMN_NAME_LAST_USAGE, lastUsage == null ? 0 : lastUsage.getTime());
        values.put(AppDbEntry.COLUMN_NAME_IS_NEW, isNew ? 1 : 0);
        values.put(AppDbEntry.COLUMN_NAME_IS_UPDATED, isUpdated ? 1 : 0);
        values.put(AppDbEntry.COLUMN_NAME_INSTALL_DATE, installDate == null ? 0 : installDate.getTime());
        values.put(AppDbEntry.COLUMN_NAME_TOTAL_PLAYED, totalPlayed);
        values.put(AppDbEntry.COLUMN_NAME_TOTAL_SESSIONS, totalSessions);
        values.put(AppDbEntry.COLUMN_NAME_NOTIFICATIONS, notifications);
        values.put(AppDbEntry.COLUMN_NAME_NEW_VERSION, newVersion);
        values.put(AppDbEntry.COLUMN_NAME_NEW_SIZE, newSize);
        values.put(AppDbEntry.COLUMN_NAME_WHATS_NEW, whatsNew);
        values.put(AppDbEntry.COLUMN_NAME_LAST_UPDATE, lastUpdateDate != null ? lastUpdateDate.getTime() : 0);
        values.put(AppDbEntry.COLUMN_NAME_UNINSTALLED, uninstalled ? 1 : 0);
        return values;
    }

    public boolean isFromSideStore() {
        return UNKNOWN_CATEGORY.equals(category);
    }

    /**
     * True only for an app that is not flagged uninstalled, is currently hidden, and is either a
     * game or has the unknown category. Example: a hidden game qualifies, while a visible game
     * does not.
     */
    public boolean canBeInCatalog() {
        return !uninstalled && !isVisible && (isGame || isFromSideStore());
    }

    public Date getLastUsage() {
        return lastUsage;
    }

    public String getLastUsageStr() {
        return lastUsage == null ? "" : lastUsage.toString();
    }

    /**
     * The database is written before the field; a null date throws a NullPointerException from
     * getTime before either one changes.
     */
    public void setLastUsage(Date lastUsage, Context ctx) {
        AppDb.getInstance().updateAppLastUsage(apkPackage, lastUsage.getTime(), ctx);
        this.lastUsage = lastUsage;
    }

    public void setIsNew(boolean isNew, Context ctx) {
        AppDb.getInstance().updateAppIsNew(apkPackage, isNew, ctx);
        this.isNew = isNew;
    }

    /**
     * True only when a non-empty store version is known and differs from the installed one.
     * Example: version "1.2" with newVersion "1.3" gives true, and a null version gives false.
     */
    public boolean hasUpdate() {
        return newVersion != null && !newVersion.equals("") && version != null && !version.equals(newVersion);
    }

    /**
     * Writes only the usage, new-flag and update fields; name, version, category, visibility,
     * votes and stars stay as stored.
     */
    public void commit(Context ctx) {
        ContentValues values = new ContentValues();
        values.put(AppDbEntry.COLUMN_NAME_IS_NEW, isNew ? 1 : 0);
        values.put(AppDbEntry.COLUMN_NAME_IS_UPDATED, isUpdated ? 1 : 0);
        values.put(AppDbEntry.COLUMN_NAME_LAST_USAGE, lastUsage == null ? 0 : lastUsage.getTime());
        values.put(AppDbEntry.COLUMN_NAME_TOTAL_SESSIONS, totalSessions);
        values.put(AppDbEntry.COLUMN_NAME_TOTAL_PLAYED, totalPlayed);
        values.put(AppDbEntry.COLUMN_NAME_NOTIFICATIONS, notifications);
        values.put(AppDbEntry.COLUMN_NAME_NEW_VERSION, newVersion);
        values.put(AppDbEntry.COLUMN_NAME_NEW_SIZE, newSize);
        values.put(AppDbEntry.COLUMN_NAME_WHATS_NEW, whatsNew);
        values.put(AppDbEntry.COLUMN_NAME_LAST_UPDATE, lastUpdateDate != null ? lastUpdateDate.getTime() : 0);
        AppDb.getInstance().updateAppValues(apkPackage, values, ctx);
    }
}
