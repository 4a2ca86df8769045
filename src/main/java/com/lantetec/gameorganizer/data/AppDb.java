/*
 * Performs every read and write of the apps table. Each method opens a database from
 * DatabaseHelper, runs its statements and closes it before returning. loadAllApps hands every row
 * to AppCatalog without inserting it again, and loadApp prefers the cached record over a query, so
 * AppCatalog and this class call each other.
 */
package com.lantetec.gameorganizer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantetec.gameorganizer.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Application DB entries
 */
public class AppDb {

    private static AppDb ourInstance = new AppDb();

    public static AppDb getInstance() {
        return ourInstance;
    }

    private AppDb() {
    }

    public void insertApp(AppData app, Context ctx) {
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDatabase();
        db.insert(AppData.AppDbEntry.TABLE_NAME, null, app.getDbValues());
        db.close();
    }

    /**
     * Each record is inserted with its own insert call over one open database.
     */
    public void insertAppList(List<AppData> apps, Context ctx) {
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDatabase();

        for (AppData app : apps) {
            db.insert(AppData.AppDbEntry.TABLE_NAME, null, app.getDbValues());
        }

        db.close();
    }

    public void removeApp(String appPackage, Context ctx) {
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDatabase();
        db.delete(AppData.AppDbEntry.TABLE_NAME, AppData.AppDbEntry.COLUMN_NAME_PACKAGE + " = ?",
                new String[] {appPackage});
        db.close();
    }

    /**
     * Returns the number of rows updated; 0 means no row has that package, which AppCatalog.addApp
     * uses to decide whether to insert.
     */
    public int updateAppValues(String appPackage, ContentValues values, Context ctx) {
        final SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDatabase();

        final int affectedItems = db.update(AppData.AppDbEntry.TABLE_NAME, values, AppData.AppDbEntry.COLUMN_NAME_PACKAGE + " = ?",
                new String[] {appPackage});

        db.close();

        return affectedItems;
    }

    public void updateAppLastUsage(String appPackage, long timeMillis, Context ctx) {
        final ContentValues values = new ContentValues();
        values.put(AppData.AppDbEntry.COLUMN_NAME_LAST_USAGE, timeMillis);

        updateAppValues(appPackage, values, ctx);
    }

    public void updateAppIsNew(String appPackage, boolean isNew, Context ctx) {
        final ContentValues values = new ContentValues();
        values.put(AppData.AppDbEntry.COLUMN_NAME_IS_NEW, isNew ? 1 : 0);

        updateAppValues(appPackage, values, ctx);
    }

    /**
     * An empty table leaves the cursor after the last row at once, so an empty list is still
     * passed on and the activity lists are still refreshed. Passing false keeps the loaded rows
     * from being inserted again.
     */
    public void loadAllApps(Context ctx) {
        final SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getReadableDatabase();

        final Cursor c = db.rawQuery("SELECT * FROM " + AppData.AppDbEntry.TABLE_NAME, null);
        c.moveToFirst();

        final List<AppData> result = new ArrayList<>();

        while (!c.isAfterLast()) {
            AppData app = new AppData();
            app.fromDbCursor(c);

            result.add(app);

            c.moveToNext();
        }

        AppCatalog.getInstance().addAppList(result, false, ctx);

        c.close();
        db.close();
    }

    /**
     * Returns the cached record when one exists. Otherwise it returns a new record filled from the
     * matching row, or one left with default values when no row matches; if several rows match,
     * the last one read wins.
     */
    public AppData loadApp(String appPackage, Context ctx) {
        final AppData result;

        if (AppCatalog.getInstance().hasApp(appPackage)) {
            result = AppCatalog.getInstance().getApp(appPackage);
        } else {
            final SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getReadableDatabase();

            final Cursor c = db.rawQuery("SELECT * FROM " + AppData.AppDbEntry.TABLE_NAME
                    + " WHERE " + AppData.AppDbEntry.COLUMN_NAME_PACKAGE + " = ?", new String[] {appPackage});
            c.moveToFirst();

            result = new AppData();

            while (!c.isAfterLast()) {
                result.fromDbCursor(c);

                c.moveToNext();
            }

            c.close();
            db.close();
        }

        return result;
    }

    /**
     * The bare visible condition makes SQLite keep only rows whose visible value is nonzero, so a
     * hidden app counts as absent. The finally block closes the database even when the query
     * throws.
     */
    public boolean hasApp(String appPackage, Context ctx) {
        boolean result = false;
        final SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getReadableDatabase();

        try {
            final Cursor c = db.rawQuery("SELECT " + AppData.AppDbEntry.COLUMN_NAME_VISIBLE + " FROM " +
                    AppData.AppDbEntry.TABLE_NAME + " WHERE " + AppData.AppDbEntry.COLUMN_NAME_VISIBLE +
                    " AND " + AppData.AppDbEntry.COLUMN_NAME_PACKAGE + " = ?", new String[]{appPackage});
            c.moveToFirst();

            if (c.isAfterLast()) {
                result = false;
            } else {
                result = true;
            }

            c.close();
        } finally {
            db.close();
        }

        return result;
    }

}
