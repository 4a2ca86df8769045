/*
 * Stores notifications received for apps in the notifications table, one row per notification,
 * keyed by package. getForPackage reads a package's rows newest first through loadFromDbCursor,
 * insert adds one row, and deleteForPackage removes all of a package's rows.
 */
package com.lantetec.gameorganizer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lantetec.gameorganizer.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Application notification
 */
public class AppNotification {

    /**
     * Table and column names; BaseColumns adds the _ID name.
     */
    public abstract static class AppNotificationDbEntry implements BaseColumns {
        public static final String TABLE_NAME = "notifications";
        public static final String COLUMN_NAME_PACKAGE = "package";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_TEXT = "text";
    }

    public String apkPackage;
    public Date date;
    public String title;
    public String text;

    /**
     * Each call opens and closes its own database, and an unknown package gives an empty list. The
     * date column holds milliseconds, so DESC ordering puts the latest first.
     */
    public static List<AppNotification> getForPackage(String apkName, Context ctx) {
        List<AppNotification> result = new ArrayList<>();

        final SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getReadableDatabase();

        final Cursor c = db.rawQuery("SELECT * FROM " + AppNotificationDbEntry.TABLE_NAME +
                        " WHERE " + AppNotificationDbEntry.COLUMN_NAME_PACKAGE + " = ?" +
                        " ORDER BY " + AppNotificationDbEntry.COLUMN_NAME_DATE + " DESC",
                new String[] {apkName});
        c.moveToFirst();

        while (!c.isAfterLast()) {
            AppNotification notification = new AppNotification();
            notification.loadFromDbCursor(c);
            result.add(notification);

            c.moveToNext();
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Removes every row of the package; a package with no rows is simply left as it is.
     */
    public static void deleteForPackage(String apkName, Context ctx) {
        final SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDatabase();
        db.delete(AppNotificationDbEntry.TABLE_NAME, AppNotificationDbEntry.COLUMN_NAME_PACKAGE + " = ?",
                new String[] {apkName});
        db.close();
    }

    /**
     * Reads by offset from the package column, so the table must hold package, date, title and
     * text in that order; the date is read as milliseconds since the epoch.
     */
    public void loadFromDbCursor(Cursor c) {
        final int first = c.getColumnIndex(AppNotificationDbEntry.COLUMN_NAME_PACKAGE);
        apkPackage =  c.getString(first + 0);
        date =  new Date(c.getLong(first + 1));
        title = c.getString(first + 2);
        text = c.getString(first + 3);
    }

    /**
     * The date must be set, because its getTime is called; a null date throws a
     * NullPointerException before the database is opened.
     */
    public void insert(Context ctx) {
        final ContentValues values = new ContentValues();
        values.put(AppNotificationDbEntry.COLUMN_NAME_PACKAGE, apkPackage);
        values.put(AppNotificationDbEntry.COLUMN_NAME_DATE, date.getTime());
        values.put(AppNotificationDbEntry.COLUMN_NAME_TITLE, title);
        values.put(AppNotificationDbEntry.COLUMN_NAME_TEXT, text);

        final SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDatabase();
        db.insert(AppNotificationDbEntry.TABLE_NAME, null, values);
        db.close();
    }

}
