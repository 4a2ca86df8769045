/*
 * Robolectric tests of the main screen on a phone made by Phone.withStore and already scanned by
 * StartTest. Each test drives the grid, the drawer, the toolbar menu, the long-press popup or the
 * add dialog. It then idles the main looper so posted work runs, and checks the grid order, the
 * catalog's category counts, recorded statistics or the intents the activity started. setUp
 * creates the phone before the scan. tearDown stops its store server so the next test can start
 * its own.
 */
package com.lantetec.gameorganizer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.GlobalStat;
import com.lantetec.gameorganizer.data.Settings;
import com.lantetec.gameorganizer.view.AppOverviewActivity;
import com.lantetec.gameorganizer.view.GlobalStatActivity;
import com.lantetec.gameorganizer.view.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5 to 11: drawer, sorting, launching, overview on tap, app menu, add dialog, more games.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Phone phone;
    private GameOrganizer activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        phone = Phone.withStore();
        activity = StartTest.scanned().get();
        grid = (GridView) activity.findViewById(R.id.content_frame);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Runs the tasks queued on the main looper, which many UI actions post instead of running at
     * once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String apkPackage) {
        // Clicks the grid position looked up by package, so the tests do not depend on the current
        // sort order.
        grid.performItemClick(null, StartTest.position(activity, apkPackage), 0);
        idle();
    }

    private String first() {
        return ((AppData) grid.getAdapter().getItem(0)).apkPackage;
    }

    /**
     * Each call takes one started intent off the shadow's queue, so a second call returns the next
     * intent or null.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void popupAction(String apkPackage, int actionId) {
        int i = StartTest.position(activity, apkPackage);
        // The long click goes to the listener with the card view at that index, which opens
        // activity.popup. The popup's menu item is then fired by its id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), i, 0);
        activity.popup.getMenu().performIdentifierAction(actionId, 0);
        idle();
    }

    @Test
    public void drawerFiltersByCategoryAndOpensScreens() {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer rows as the assertions below check them: 2 is the Arcade category, 1 shows all
        // games, and 5 and 6 open the statistics and settings screens.
        drawer.performItemClick(null, 2, 0);
        idle();
        assertEquals("Arcade", activity.getSupportActionBar().getTitle());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Phone.ARCADE, first());
        drawer.performItemClick(null, 1, 0);
        idle();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals(2, grid.getAdapter().getCount());
        drawer.performItemClick(null, 5, 0);
        assertEquals(GlobalStatActivity.class.getName(), started().getComponent().getClassName());
        drawer.performItemClick(null, 6, 0);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void sortMenuAndDefaultSorting() throws Exception {
        AppData arcade = AppCatalog.getInstance().getApp(Phone.ARCADE);
        AppData puzzle = AppCatalog.getInstance().getApp(Phone.PUZZLE);
        // The values give each sort a distinct first app. Puzzle was used later (2000 > 1000) and
        // installed later (6000 > 5000), arcade was played longer (10000 > 5000), and "Arcade Fun"
        // comes first by name.
        arcade.totalPlayed = 10000;
        arcade.lastUsage = new Date(1000);
        arcade.installDate = new Date(5000);
        puzzle.totalPlayed = 5000;
        puzzle.lastUsage = new Date(2000);
        puzzle.installDate = new Date(6000);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_sort, 0);
        Menu sorts = menu.findItem(R.id.action_sort).getSubMenu();
        assertEquals(4, sorts.size());
        int[] ids = {R.id.action_sort_by_lastusage, R.id.action_sort_by_topusage,
                R.id.action_sort_by_installdate, R.id.action_sort_by_name};
        String[] firsts = {Phone.PUZZLE, Phone.ARCADE, Phone.PUZZLE, Phone.ARCADE};
        for (int i = 0; i < ids.length; i++) {
            sorts.performIdentifierAction(ids[i], 0);
            assertEquals(firsts[i], first());
        }
        // A freshly launched activity must apply the saved default sorting and put PUZZLE first.
        Settings.getInstance().setDefaultSorting(2);
        GameOrganizer next = StartTest.launch().get();
        idle();
        assertEquals(Phone.PUZZLE, ((AppData) ((GridView) next.findViewById(R.id.content_frame)).getAdapter().getItem(0)).apkPackage);
    }

    @Test
    public void tapLaunchesGameAndCountsIt() throws Exception {
        AppData puzzle = AppCatalog.getInstance().getApp(Phone.PUZZLE);
        tap(Phone.PUZZLE);
        assertEquals(Phone.PUZZLE, started().getComponent().getPackageName());
        assertEquals(1, puzzle.totalSessions);
        assertEquals(5000, puzzle.totalPlayed);
        assertNotNull(puzzle.lastUsage);
        assertEquals(1, GlobalStat.getInstance(activity).getValue(GlobalStat.Stat.APPS_LAUNCHED_TOTAL));
        // The game just launched moves to the front of the grid.
        assertEquals(Phone.PUZZLE, first());
        tap(Phone.ARCADE);
        // A second tap right after the first starts nothing, because lastLaunchTime still blocks
        // it.
        assertNull(started());
        // Three seconds later.
        Field lastLaunch = GameOrganizer.class.getDeclaredField("lastLaunchTime");
        lastLaunch.setAccessible(true);
        // Moves lastLaunchTime 3000 ms into the past through reflection, so the next tap is no
        // longer blocked and the test does not have to sleep.
        lastLaunch.set(activity, (Long) lastLaunch.get(activity) - 3000);
        Phone.uninstall(Phone.ARCADE);
        tap(Phone.ARCADE);
        // Tapping a game that is no longer installed shows the not-found toast and leaves the
        // launch counter at 1.
        assertEquals(activity.getString(R.string.dialog_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, GlobalStat.getInstance(activity).getValue(GlobalStat.Stat.APPS_LAUNCHED_TOTAL));
    }

    @Test
    public void tapOnUpdatedGameOrOneWithNotificationsOpensOverview() {
        // Either flag alone is enough to send a tap to the overview screen instead of the game.
        AppCatalog.getInstance().getApp(Phone.ARCADE).isUpdated = true;
        AppCatalog.getInstance().getApp(Phone.PUZZLE).notifications = 1;
        for (String apkPackage : new String[] {Phone.ARCADE, Phone.PUZZLE}) {
            tap(apkPackage);
            Intent intent = started();
            assertEquals(AppOverviewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(apkPackage, intent.getStringExtra(AppOverviewActivity.APP_ID_EXTRA));
        }
    }

    @Test
    public void appMenuActions() {
        popupAction(Phone.ARCADE, R.id.action_launch);
        assertEquals(Phone.ARCADE, started().getComponent().getPackageName());
        popupAction(Phone.ARCADE, R.id.action_show_details);
        assertEquals(Phone.ARCADE, started().getStringExtra(AppOverviewActivity.APP_ID_EXTRA));
        popupAction(Phone.ARCADE, R.id.action_show_play_store);
        assertEquals("market://details?id=" + Phone.ARCADE, started().getDataString());
        popupAction(Phone.ARCADE, R.id.action_delete);
        Intent delete = started();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + Phone.ARCADE, delete.getDataString());
        popupAction(Phone.ARCADE, R.id.action_remove);
        // Remove hides the app: it leaves the grid (position -1), the ALL count drops to 1, and
        // the Arcade drawer entry disappears.
        assertEquals(-1, StartTest.position(activity, Phone.ARCADE));
        assertEquals(1, AppCatalog.getInstance().getAppsInCategory("ALL"));
        assertFalse(StartTest.drawer(activity).contains("Arcade"));
        // SIDE is shown directly through the catalog. It has no line in the store data, so its
        // store action shows a toast instead of opening a link.
        AppCatalog.getInstance().showApp(Phone.SIDE, activity);
        idle();
        popupAction(Phone.SIDE, R.id.action_show_play_store);
        assertEquals(activity.getString(R.string.not_on_play_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardOverflowButtonOpensAppMenu() {
        View card = grid.getChildAt(StartTest.position(activity, Phone.ARCADE));
        card.findViewById(R.id.app_overflow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 3 of the popup list is the remove action, as the position check afterwards confirms.
        Phone.find(popup.getContentView(), ListView.class).performItemClick(null, 3, 0);
        idle();
        assertEquals(-1, StartTest.position(activity, Phone.ARCADE));
    }

    private void addApps(String... apkPackages) {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        idle();
        // The dialog is found by the tag "dialog", under which the activity shows it.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ListView list = Phone.find(dialog.findViewById(android.R.id.custom), ListView.class);
        for (String apkPackage : apkPackages) {
            // Each requested package is found by scanning the dialog's rows, and its row is
            // toggled with a click.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((AppData) list.getAdapter().getItem(i)).apkPackage.equals(apkPackage)) {
                    list.performItemClick(null, i, 0);
                }
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addDialogBringsBackHiddenGamesAndSideStoreApps() {
        popupAction(Phone.ARCADE, R.id.action_remove);
        assertEquals(0, AppCatalog.getInstance().getAppsInCategory("GAME_ARCADE"));
        // Confirming with nothing selected leaves the grid as it was.
        addApps();
        assertEquals(1, grid.getAdapter().getCount());
        addApps(Phone.ARCADE);
        assertEquals(2, AppCatalog.getInstance().getAppsInCategory("ALL"));
        assertEquals(1, AppCatalog.getInstance().getAppsInCategory("GAME_ARCADE"));
        // The drawer text lists each category with its count: two games in all and one arcade
        // game.
        assertTrue(StartTest.drawer(activity).contains("All games | 2 | Arcade | 1"));
        addApps(Phone.SIDE);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, AppCatalog.getInstance().getAppsInCategory("ALL"));
    }

    @Test
    public void moreGamesOpensStoreCollection() {
        shadowOf(activity).clickMenuItem(R.id.action_more_games);
        assertEquals("market://apps/category/GAME", started().getDataString());
    }
}
