/*
 * Checks the schema the database helper leaves behind. A fresh install ends at version 4 with
 * three tables. Files hand-built in the layout of versions 1 to 3 are upgraded with their row
 * still readable through the app, and a file marked version 5 comes back at version 4. setUp calls
 * Phone.restartProcess before each test, and the upgrade test calls it again before each version
 * it builds.
 */
package com.lantetec.gameorganizer.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantetec.gameorganizer.Phone;
import com.lantetec.gameorganizer.StartTest;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 20: the database is created at version 4, versions 1 to 3 are upgraded keeping rows, and a
 * newer one is created anew.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /** The apps table's columns as each version added them. */
    private static final String[] COLUMNS = {
            "_id INTEGER PRIMARY KEY, package TEXT, name TEXT, version TEXT, category TEXT, stars FLOAT, "
                    + "votes INTEGER, visible BOOL, last_usage INTEGER",
            ", is_new BOOL, install_date INTEGER, total_played INTEGER, total_sessions INTEGER, is_updated BOOL, "
                    + "notifications INTEGER",
            ", new_version TEXT, new_size TEXT, whats_new TEXT, last_update INTEGER"};

    @Before
    public void setUp() throws Exception {
        Phone.restartProcess();
    }

    /**
     * The query filters by name so only the app's three tables are counted; other tables listed in
     * sqlite_master, such as Android's metadata table, would otherwise change the count.
     */
    private static String[] tables(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('apps', 'global_stat', 'notifications') ORDER BY name", null);
        String[] names = new String[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            names[i] = c.getString(0);
        }
        c.close();
        return names;
    }

    @Test
    public void createdAtVersion4() {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(4, db.getVersion());
        assertEquals(3, tables(db).length);
        // Compiling this query fails if the uninstalled column is missing, so returning at all
        // proves the version 4 column exists; the cursor is opened only to be closed.
        Cursor c = db.rawQuery("SELECT uninstalled FROM apps", null);
        c.close();
    }

    @Test
    public void olderVersionsAreUpgradedKeepingRows() throws Exception {
        for (int version = 1; version <= 3; version++) {
            Phone.restartProcess();
            // The file is deleted and its folder made first, so each pass builds its old schema in
            // an empty file even though the previous pass left a version 4 database there.
            File file = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DATABASE_NAME);
            file.getParentFile().mkdirs();
            file.delete();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            StringBuilder columns = new StringBuilder();
            // Version n takes the first n column groups; the later groups begin with a comma, so
            // version 2 gives group 0 followed directly by ", is_new BOOL, ...".
            for (int i = 0; i < version; i++) {
                columns.append(COLUMNS[i]);
            }
            old.execSQL("CREATE TABLE apps (" + columns + ")");
            // Only versions 2 and 3 get the statistics and notifications tables; version 1 has the
            // apps table alone.
            if (version > 1) {
                old.execSQL("CREATE TABLE global_stat (_id INTEGER PRIMARY KEY, stat TEXT, value INTEGER, last_update INTEGER)");
                old.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY, package TEXT, date INTEGER, title TEXT, text TEXT)");
            }
            old.execSQL("INSERT INTO apps (package, name, category, visible) VALUES ('com.example.old', 'Old', 'GAME_CARD', 1)");
            // The stored version is what the helper compares with 4 to choose the upgrade steps
            // from this version.
            old.setVersion(version);
            old.close();

            // Launching the app opens the database and so runs the upgrade; the old row must then
            // show in the grid and in the catalog, with uninstalled false in the column added
            // later.
            String grid = StartTest.grid(StartTest.launch().get());
            assertTrue(grid, grid.contains("Old"));
            AppData app = AppCatalog.getInstance().getApp("com.example.old");
            assertEquals("Old", app.name);
            assertTrue(app.isVisible);
            assertFalse(app.uninstalled);
            SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
            assertEquals(4, db.getVersion());
            assertEquals(3, tables(db).length);
        }
    }

    @Test
    public void newerVersionIsCreatedAnew() throws Exception {
        // Marks the current database as newer than the helper's version 4; the test expects it
        // rebuilt at version 4 with all three tables on the next launch.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().setVersion(5);
        Phone.restartProcess();
        StartTest.launch();
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(4, db.getVersion());
        assertEquals(3, tables(db).length);
    }
}
