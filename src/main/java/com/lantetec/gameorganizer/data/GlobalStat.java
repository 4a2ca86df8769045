/*
 * Keeps usage statistics in memory, as a value and a last-update time for each Stat, loaded from
 * SQLite once when the singleton is first created. commit writes one row per stat back to the
 * table inside a single transaction. Each Stat's flags steer setValue and addValue: MAX stats only
 * grow, NULLABLE stats may drop, and PER_DAY and ONCE_PER_DAY stats use the update time to reset
 * after a day. These two also pass their running value to a parent MAX stat. Changes stay in
 * memory until commit is called.
 */
package com.lantetec.gameorganizer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.utils.DatabaseHelper;

import java.util.EnumMap;
import java.util.Map;

public class GlobalStat {

    private static final String TAG = GlobalStat.class.getSimpleName();

    /**
     * Volatile so the double-checked read in getInstance sees a fully loaded object.
     */
    private static volatile GlobalStat instance;

    public static final long MILLIS_IN_DAY = 86400000; //24 * 60 * 60 * 1000

    /**
     * The constructor gives every Stat an entry in both maps, so get never returns null and
     * unboxing to long does not fail.
     */
    private Map<Stat, Long> statData = new EnumMap<Stat, Long>(Stat.class);
    private Map<Stat, Long> statDataUpdateTime = new EnumMap<Stat, Long>(Stat.class);

    public static GlobalStat getInstance(Context context) {
        if (instance == null) {
            synchronized (GlobalStat.class) {
                if (instance == null) {
                    // Published only once loaded, so no caller sees or changes the empty stats.
                    GlobalStat loaded = new GlobalStat();
                    loaded.loadData(context);
                    instance = loaded;
                }
            }
        }
        return instance;
    }

    private GlobalStat() {
        for (Stat stat : Stat.values()) {
            statData.put(stat, 0L);
            statDataUpdateTime.put(stat, 0L);
        }
    }

    // MAX stats only take larger values; non-nullable stats never decrease
    public synchronized void setValue(Stat stat, long value) {
        long current = statData.get(stat);
        // A MAX stat skips the write whenever current >= value: with current 5, value 3 or 5 does
        // nothing and 7 is stored, since MAX stats pass the second check by growing.
        if (!(stat.hasFlag(StatFlags.MAX) && (current >= value))) {

            if (stat.hasFlag(StatFlags.NULLABLE) || value >= current)
                statData.put(stat, value);
        }
    }

    /**
     * Applies only to INCREMENT stats, and to negative deltas only on NULLABLE stats; other calls
     * are logged and ignored.
     */
    public synchronized void addValue(Stat stat, long deltaValue) {
        if (!stat.hasFlag(StatFlags.INCREMENT))
            Log.d(TAG, "Try to increment on " + deltaValue + " not incremental stat " + stat);
        else if (deltaValue < 0 && !stat.hasFlag(StatFlags.NULLABLE))
            Log.d(TAG, "Try to decrement on " + deltaValue + " not nullable stat " + stat);
        else {
            long currentValue = statData.get(stat);
            long newValue = currentValue + deltaValue;
            // The total is clamped at zero: current 2 with delta -5 gives 0.
            if (newValue < 0)
                newValue = 0;

            // The first call stamps the time. The day window runs from that stamp, not from
            // midnight, and the stamp moves only when the stat resets.
            if (stat.hasFlag(StatFlags.PER_DAY)) {
                long lastUpdateTime = statDataUpdateTime.get(stat);
                if (lastUpdateTime == 0) {
                    lastUpdateTime = System.currentTimeMillis();
                    statDataUpdateTime.put(stat, lastUpdateTime);
                }
                // After a full day the parent is offered newValue, the stat drops to 0 and the
                // clock restarts; this call's delta is not kept in the stat.
                if ((System.currentTimeMillis() - lastUpdateTime) > MILLIS_IN_DAY) {
                    Log.d(TAG, "Increment daily stat " + stat);
                    if (stat.parent != null) {
                        setValue(stat.parent, newValue);
                    }
                    setValue(stat, 0);
                    statDataUpdateTime.put(stat, System.currentTimeMillis());
                    return;
                } else if (stat.parent != null) {
                    setValue(stat.parent, newValue);
                }
            }

            if (stat.hasFlag(StatFlags.ONCE_PER_DAY)) {
                long lastUpdateTime = statDataUpdateTime.get(stat);
                // The first increment ever is stored straight away with a fresh stamp.
                if (lastUpdateTime == 0) {
                    if (stat.parent != null && newValue > getValue(stat.parent)) {
                        setValue(stat.parent, newValue);
                    }
                    statData.put(stat, newValue);
                    statDataUpdateTime.put(stat, System.currentTimeMillis());
                    return;
                } else if ((System.currentTimeMillis() - lastUpdateTime) < MILLIS_IN_DAY) {
                    Log.d(TAG, "Once per day stat " + stat + " already incremented");
                    return;
                } else {
                    // With a stamp 50 hours old the streak is broken: the parent is offered
                    // newValue and the stat is reset to 0. With a stamp 30 hours old and a current
                    // value of 3, delta 1 gives 4, which is stored and offered to the parent.
                    if ((System.currentTimeMillis() - lastUpdateTime) > 2 * MILLIS_IN_DAY) {
                        statDataUpdateTime.put(stat, System.currentTimeMillis());
                        if (stat.parent != null)
                            setValue(stat.parent, newValue);
                        setValue(stat, 0);
                        return;
                    } else {
                        // Between one and two days the streak continues, the clock restarts and
                        // the increment is stored below.
                        statDataUpdateTime.put(stat, System.currentTimeMillis());
                        if (stat.parent != null)
                            setValue(stat.parent, newValue);
                    }
                }
            }

            Log.d(TAG, "Increment stat " + stat + "(current value " + currentValue + ") on " + deltaValue);

            statData.put(stat, newValue);
        }
    }

    public synchronized long getValue(Stat stat) {
        return statData.get(stat);
    }

    /**
     * Not synchronized and it skips the flag rules; loadData calls it while holding the lock, so
     * stored values come back exactly as written.
     */
    private void setValueUnsafe(Stat stat, long value, long updateTime) {
        statData.put(stat, value);
        Log.d(TAG, "Loaded from db stat " + stat + " with value " + value);
        statDataUpdateTime.put(stat, updateTime);
    }

    public synchronized void loadData(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + StatDb.TABLE_NAME, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // The value and time are read at the two columns after the stat column, so the table
            // must keep stat, value, last_update next to each other in that order.
            int statPosition = c.getColumnIndex(StatDb.COLUMN_NAME_STAT);
            // A stored name that matches no constant makes valueOf throw IllegalArgumentException,
            // which stops the load.
            Stat stat = Stat.valueOf(c.getString(statPosition));
            long statValue = c.getLong(statPosition + 1);
            long updateTime = c.getLong(statPosition + 2);
            setValueUnsafe(stat, statValue, updateTime);
        }
        c.close();

        db.close();
    }

    /**
     * Writes the in-memory maps into the table: rows are deleted and one row per Stat is inserted,
     * all in one transaction.
     */
    public synchronized void commit(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        db.beginTransaction();

        db.delete(StatDb.TABLE_NAME, "", null);
        for (Stat stat : Stat.values()) {

            ContentValues contentValues = new ContentValues();
            contentValues.put(StatDb.COLUMN_NAME_STAT, stat.toString());
            contentValues.put(StatDb.COLUMN_NAME_VALUE, statData.get(stat));
            contentValues.put(StatDb.COLUMN_NAME_LAST_UPDATE, statDataUpdateTime.get(stat));
            db.insert(StatDb.TABLE_NAME, null, contentValues);
        }

        db.setTransactionSuccessful();

        db.endTransaction();
        db.close();
    }

    /**
     * Bit values, combined with | in each Stat constant.
     */
    public static class StatFlags {
        public static final int INCREMENT = 1;
        public static final int MAX = 2;
        public static final int PER_DAY = 4;
        public static final int NULLABLE = 8;
        public static final int ONCE_PER_DAY = 16;
    }

    /**
     * A parent must be declared above its child, because a constant cannot name a later constant
     * in its arguments.
     */
    public enum Stat {

        TIME_PLAYED_TOTAL(StatFlags.INCREMENT, null, R.string.TIME_PLAYED_TOTAL),
        APPS_LAUNCHED_TOTAL(StatFlags.INCREMENT, null, R.string.APPS_LAUNCHED_TOTAL),
        APPS_INSTALLED_TOTAL(StatFlags.INCREMENT, null, R.string.APPS_INSTALLED_TOTAL),
        APPS_UNINSTALLED_TOTAL(StatFlags.INCREMENT | StatFlags.NULLABLE, null, R.string.APPS_UNINSTALLED_TOTAL),
        DAYS_PLAYED_MAX(StatFlags.MAX, null, R.string.DAYS_PLAYED_MAX),
        DAYS_PLAYED_CURRENT(StatFlags.INCREMENT | StatFlags.NULLABLE | StatFlags.ONCE_PER_DAY, DAYS_PLAYED_MAX, R.string.DAYS_PLAYED_MAX),
        APPS_PER_DAY_MAX(StatFlags.MAX | StatFlags.PER_DAY, null, R.string.APPS_PER_DAY_MAX),
        APPS_PER_DAY_CURRENT(StatFlags.INCREMENT | StatFlags.PER_DAY | StatFlags.NULLABLE, APPS_PER_DAY_MAX, R.string.APPS_PER_DAY_MAX),
        TIME_PER_DAY_MAX(StatFlags.MAX | StatFlags.PER_DAY, null, R.string.TIME_PER_DAY_MAX),
        TIME_PER_DAY_CURRENT(StatFlags.INCREMENT | StatFlags.PER_DAY | StatFlags.NULLABLE, TIME_PER_DAY_MAX, R.string.TIME_PER_DAY_MAX);


        final int flags;
        public final Stat parent;
        public final int localizedName;

        Stat(int flags, Stat parentStat, int nameId) {
            this.flags = flags;
            this.parent = parentStat;
            this.localizedName = nameId;
        }

        public boolean hasFlag(int flag) {
            // Any shared bit counts: DAYS_PLAYED_CURRENT has flags 1|8|16 = 25, so hasFlag(MAX)
            // gives 25 & 2 = 0 and returns false.
            return (flags & flag) > 0;
        }

    }

    /**
     * Implementing BaseColumns adds the standard _ID and _COUNT column names to these constants.
     */
    public static abstract class StatDb implements BaseColumns {
        public static final String TABLE_NAME = "global_stat";
        public static final String COLUMN_NAME_STAT = "stat";
        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_LAST_UPDATE = "last_update";
    }

}
