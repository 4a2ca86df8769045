/*
 * Tests the data layer directly, with no screen involved. It checks how GlobalStat changes each
 * statistic by its kind and by the time since its last update, how AppSorter orders records, and
 * how AppCatalog counts visible apps per category as records are added, hidden, shown, moved and
 * removed. It also checks what AppData.loadAdditionalData learns from the Phone's store. stats is
 * the GlobalStat instance for the application context. The tests never wait for real time:
 * passTime moves stored update times back through reflection.
 */
package com.lantetec.gameorganizer.data;

import android.content.Context;

import com.lantetec.gameorganizer.Phone;
import com.lantetec.gameorganizer.data.GlobalStat.Stat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the jobs: global statistics, sorting, the catalog's counts and a record's store
 * details.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private Phone phone;
    private Context ctx;
    private GlobalStat stats;

    @Before
    public void setUp() throws Exception {
        phone = Phone.withStore();
        ctx = RuntimeEnvironment.getApplication();
        stats = GlobalStat.getInstance(ctx);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Moves the stat's last update back, as if that much time had passed. */
    @SuppressWarnings("unchecked")
    private void passTime(Stat stat, long millis) throws Exception {
        // Reads GlobalStat's private map of last-update times. If that field is renamed or its
        // type changes, these tests fail when they run, not when they compile.
        Field field = GlobalStat.class.getDeclaredField("statDataUpdateTime");
        field.setAccessible(true);
        Map<Stat, Long> times = (Map<Stat, Long>) field.get(stats);
        // Moving the stored time back makes the next update see that much extra elapsed time. If
        // the stat has never been updated, get returns null and unboxing throws, so call this only
        // after at least one add.
        times.put(stat, times.get(stat) - millis);
    }

    @Test
    public void statsOnlyChangeAsTheirFlagsAllow() {
        // DAYS_PLAYED_MAX only rises: setting 5 then 3 keeps 5, and adding 1 still leaves 5.
        stats.setValue(Stat.DAYS_PLAYED_MAX, 5);
        stats.setValue(Stat.DAYS_PLAYED_MAX, 3);
        stats.addValue(Stat.DAYS_PLAYED_MAX, 1);
        assertEquals(5, stats.getValue(Stat.DAYS_PLAYED_MAX));
        // APPS_LAUNCHED_TOTAL keeps 4 after a set to 2 and an add of -1, so neither call can lower
        // it.
        stats.setValue(Stat.APPS_LAUNCHED_TOTAL, 4);
        stats.setValue(Stat.APPS_LAUNCHED_TOTAL, 2);
        stats.addValue(Stat.APPS_LAUNCHED_TOTAL, -1);
        assertEquals(4, stats.getValue(Stat.APPS_LAUNCHED_TOTAL));
        // Adding 2 and then -5 gives 0, not -3 and not 2, so this total does not go below zero.
        stats.addValue(Stat.APPS_UNINSTALLED_TOTAL, 2);
        stats.addValue(Stat.APPS_UNINSTALLED_TOTAL, -5);
        assertEquals(0, stats.getValue(Stat.APPS_UNINSTALLED_TOTAL));
    }

    @Test
    public void perDayCounterRollsOverIntoItsMax() throws Exception {
        // Within one day, each add raises the current count, and the max follows at once: after
        // two adds both read 2.
        stats.addValue(Stat.APPS_PER_DAY_CURRENT, 1);
        stats.addValue(Stat.APPS_PER_DAY_CURRENT, 1);
        assertEquals(2, stats.getValue(Stat.APPS_PER_DAY_MAX));
        // Moving the time back by a day and a second makes the next add fall on a new day.
        passTime(Stat.APPS_PER_DAY_CURRENT, GlobalStat.MILLIS_IN_DAY + 1000);
        // On the rollover the max becomes 3, which is the old 2 plus this add, and the current
        // count resets to 0.
        stats.addValue(Stat.APPS_PER_DAY_CURRENT, 1);
        assertEquals(0, stats.getValue(Stat.APPS_PER_DAY_CURRENT));
        assertEquals(3, stats.getValue(Stat.APPS_PER_DAY_MAX));
        // The first add after the reset counts 1, which stays below the kept max of 3.
        stats.addValue(Stat.APPS_PER_DAY_CURRENT, 1);
        assertEquals(1, stats.getValue(Stat.APPS_PER_DAY_CURRENT));
        assertEquals(3, stats.getValue(Stat.APPS_PER_DAY_MAX));
    }

    @Test
    public void dayStreakCountsOncePerDayAndBreaksAfterTwoDays() throws Exception {
        // A second add on the same day does not extend the streak, which stays at 1.
        stats.addValue(Stat.DAYS_PLAYED_CURRENT, 1);
        stats.addValue(Stat.DAYS_PLAYED_CURRENT, 1);
        assertEquals(1, stats.getValue(Stat.DAYS_PLAYED_CURRENT));
        // After a day and a half the streak goes on: the first add makes it 2, a second add that
        // day changes nothing, and the max follows to 2.
        passTime(Stat.DAYS_PLAYED_CURRENT, GlobalStat.MILLIS_IN_DAY * 3 / 2);
        stats.addValue(Stat.DAYS_PLAYED_CURRENT, 1);
        stats.addValue(Stat.DAYS_PLAYED_CURRENT, 1);
        assertEquals(2, stats.getValue(Stat.DAYS_PLAYED_CURRENT));
        assertEquals(2, stats.getValue(Stat.DAYS_PLAYED_MAX));
        // After three days the streak breaks: current goes to 0 and the max reads 3.
        passTime(Stat.DAYS_PLAYED_CURRENT, GlobalStat.MILLIS_IN_DAY * 3);
        stats.addValue(Stat.DAYS_PLAYED_CURRENT, 1);
        assertEquals(0, stats.getValue(Stat.DAYS_PLAYED_CURRENT));
        assertEquals(3, stats.getValue(Stat.DAYS_PLAYED_MAX));
    }

    private static AppData record(String apkPackage) {
        AppData app = new AppData();
        app.apkPackage = apkPackage;
        return app;
    }

    private static AppData app(String name, boolean isNew, long lastUsage, long installDate) {
        AppData app = new AppData();
        app.name = name;
        app.isNew = isNew;
        // A lastUsage of 0 means never used and is stored as null, so the sorters below must
        // accept a null date.
        app.lastUsage = lastUsage == 0 ? null : new Date(lastUsage);
        app.installDate = new Date(installDate);
        return app;
    }

    @Test
    public void sortersPutNewAppsFirstExceptByInstallDate() {
        AppData zoo = app("Zoo", false, 0, 300);
        AppData apple = app("apple", false, 2000, 100);
        AppData fresh = app("fresh", true, 1000, 200);
        List<AppData> apps = new ArrayList<>(Arrays.asList(apple, zoo, fresh));
        // By name, the new app comes first. Zoo then sorts before apple, which a case-insensitive
        // ascending comparison would not give.
        Collections.sort(apps, AppSorter.NAME_SORTER);
        assertEquals(Arrays.asList(fresh, zoo, apple), apps);
        // By last usage, the new app comes first, then the record used at 2000, and the never-used
        // record with a null date comes last.
        Collections.sort(apps, AppSorter.LAST_USAGE_SORTER);
        assertEquals(Arrays.asList(fresh, apple, zoo), apps);
        // By install date the new flag is ignored, giving pure newest-first order: 300, 200, 100.
        Collections.sort(apps, AppSorter.INSTALL_DATE_SORTER);
        assertEquals(Arrays.asList(zoo, fresh, apple), apps);
    }

    @Test
    public void catalogCountsOnlyVisibleAppsAndAddsAPackageOnce() {
        AppData game = record(Phone.ARCADE);
        game.name = "Arcade Fun";
        // Arcade gets store details and becomes a visible game. Notes also gets details but stays
        // invisible, as the last test shows.
        assertTrue(game.loadAdditionalData(true));
        AppData notes = record(Phone.NOTES);
        notes.loadAdditionalData(true);
        AppCatalog catalog = AppCatalog.getInstance();
        catalog.addAppList(new ArrayList<>(Arrays.asList(game, notes)), ctx);
        // Both records are stored, but ALL counts only visible ones, so it reads 1.
        assertEquals(1, catalog.getAppsInCategory("ALL"));
        assertEquals(1, catalog.getApps("game_arcade").size());
        // Adding a package that is already present returns false, and the catalog still holds two
        // records.
        assertFalse(catalog.addApp(game, true, ctx));
        assertEquals(2, catalog.getAllApps().size());
        // Hiding the already invisible notes record leaves the count unchanged.
        catalog.hideApp(Phone.NOTES, true, ctx);
        assertEquals(1, catalog.getAppsInCategory("ALL"));
        // Hiding arcade and then showing it again counts it once in ALL and once in its category,
        // not twice.
        catalog.hideApp(Phone.ARCADE, false, ctx);
        catalog.showApp(Phone.ARCADE, ctx);
        assertEquals(1, catalog.getAppsInCategory("ALL"));
        assertEquals(1, catalog.getAppsInCategory("GAME_ARCADE"));
        // A new record for a package already present, with another category, moves its count:
        // GAME_ARCADE drops to 0.
        AppData moved = record(Phone.ARCADE);
        moved.category = "GAME_PUZZLE";
        moved.isVisible = true;
        catalog.addApp(moved, true, ctx);
        assertEquals(0, catalog.getAppsInCategory("GAME_ARCADE"));
        AppData puzzle = record(Phone.PUZZLE);
        puzzle.loadAdditionalData(true);
        catalog.addApp(puzzle, true, ctx);
        // Removing arcade after it was hidden leaves GAME_PUZZLE at 1, so a hidden record is not
        // subtracted a second time.
        catalog.hideApp(Phone.ARCADE, true, ctx);
        catalog.removeApp(Phone.ARCADE, ctx);
        assertEquals(1, catalog.getAppsInCategory("GAME_PUZZLE"));
        // Removing the last visible game brings ALL to 0, not below.
        catalog.removeApp(Phone.PUZZLE, ctx);
        assertEquals(0, catalog.getAppsInCategory("ALL"));
    }

    @Test
    public void storeDetailsDecideVisibilityAndUpdate() {
        AppData notes = record(Phone.NOTES);
        // True means details were found, yet the store data leaves notes invisible and not allowed
        // in the catalog.
        assertTrue(notes.loadAdditionalData(true));
        assertFalse(notes.isVisible);
        assertFalse(notes.canBeInCatalog());
        AppData side = record(Phone.SIDE);
        // Side finds no store details, but as a side-store app it may still be in the catalog.
        assertFalse(side.loadAdditionalData(true));
        assertTrue(side.isFromSideStore());
        assertTrue(side.canBeInCatalog());
        AppData racer = record(Phone.RACER);
        // Loading with false still marks the racer visible and new.
        racer.loadAdditionalData(false);
        assertTrue(racer.isVisible && racer.isNew);
        // The deprecated Date constructor counts years from 1900 and months from zero.
        assertEquals(new Date(126, 4, 1), racer.lastUpdateDate);
        // A version equal to the store's version reports no update, and a lower one does.
        racer.version = "3.0";
        assertFalse(racer.hasUpdate());
        racer.version = "2.9";
        assertTrue(racer.hasUpdate());
    }
}
