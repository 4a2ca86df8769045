package com.lantetec.gameorganizer.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lantetec.gameorganizer.GameOrganizer;
import com.lantetec.gameorganizer.Phone;
import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.StartTest;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.Settings;
import com.lantetec.gameorganizer.view.adapters.AppSmallViewArrayAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15 (statistics screen) and job 16 (settings).
 */
@RunWith(RobolectricTestRunner.class)
public class StatsSettingsTest {
    private Phone phone;
    private ActivityController<GameOrganizer> main;

    @Before
    public void setUp() throws Exception {
        phone = Phone.withStore();
        main = StartTest.scanned();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String statistics() {
        GlobalStatActivity activity = Robolectric.buildActivity(GlobalStatActivity.class).setup().get();
        return Phone.texts(activity.findViewById(R.id.global_stat_list));
    }

    @Test
    public void statisticsShowLaunchesAndSurviveARestart() throws Exception {
        GridView grid = (GridView) main.get().findViewById(R.id.content_frame);
        // Tapping the first grid item launches that game, which gives the single launch counted in
        // the expected texts.
        grid.performItemClick(null, 0, 0);
        String expected = "5s | Total played time | 1 | Launches | 0 | Games installed | 0 | Games uninstalled | "
                + "1 | Most days played in a row | 1 | Most games in a day | 5s | Most time in a day | ";
        assertEquals(expected, statistics());
        // The main activity is torn down before the restart so a new one is launched over the same
        // stored data.
        main.pause().stop().destroy();
        Phone.restartProcess();
        StartTest.launch();
        assertEquals(expected, statistics());
    }

    @Test
    public void settingsChooseListViewAndDefaultSorting() throws Exception {
        // Tap-to-start is turned off first so that the later check can see this setting also
        // survives the restart.
        Settings.getInstance().setTapForAppStart(false);
        main.pause().stop();
        // The view-type spinner goes to position 1, which the main grid later shows as the
        // small-item adapter, and the sort spinner goes to position 3.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((Spinner) settings.get().findViewById(R.id.appViewType)).setSelection(1);
        ((Spinner) settings.get().findViewById(R.id.spinner2)).setSelection(3);
        // Idling runs the spinners' posted selection callbacks before the screen is destroyed, and
        // the later checks rely on those choices having been saved.
        idle();
        settings.pause().stop().destroy();
        // The main screen is only restarted, not rebuilt, and must still switch to the small-item
        // adapter.
        main.restart().resume();
        idle();
        GridView grid = (GridView) main.get().findViewById(R.id.content_frame);
        assertTrue(grid.getAdapter() instanceof AppSmallViewArrayAdapter);
        main.pause().stop().destroy();
        Phone.restartProcess();
        GameOrganizer next = StartTest.launch().get();
        idle();
        assertFalse(Settings.getInstance().isTapForAppStart());
        GridView nextGrid = (GridView) next.findViewById(R.id.content_frame);
        assertTrue(nextGrid.getAdapter() instanceof AppSmallViewArrayAdapter);
        assertEquals("Arcade Fun", ((AppData) nextGrid.getAdapter().getItem(0)).name);
        AppData puzzle = (AppData) nextGrid.getAdapter().getItem(1);
        // Only the name sorter keeps it second: it is played most, last and installed newest.
        puzzle.totalPlayed = 1000;
        puzzle.lastUsage = new java.util.Date();
        puzzle.installDate = new java.util.Date();
        next.resortAppList();
        assertEquals(puzzle, nextGrid.getAdapter().getItem(1));
        // A recycled row of an updated game shows the new badge for a new one.
        ((AppData) nextGrid.getAdapter().getItem(0)).isUpdated = true;
        puzzle.isNew = true;
        // getView for position 1 is handed the view built for position 0, so the badge must change
        // from row 0's updated state to row 1's new state.
        android.view.View row = nextGrid.getAdapter().getView(0, null, nextGrid);
        ImageView badge = (ImageView) nextGrid.getAdapter().getView(1, row, nextGrid).findViewById(R.id.appNewBadge);
        assertEquals(R.drawable.new_badge, shadowOf(badge.getDrawable()).getCreatedFromResId());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // A new settings screen must show the saved positions again.
        assertEquals(1, ((Spinner) again.findViewById(R.id.appViewType)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner2)).getSelectedItemPosition());
    }

    @Test
    public void notificationsCheckboxAsksForListenerAccess() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox box = (CheckBox) settings.findViewById(R.id.checkBox2);
        assertFalse(box.isChecked());
        // The first click is held back: the box stays unchecked until the dialog's positive
        // button, which checks it, enables notifications and opens the listener settings for a
        // result.
        box.performClick();
        assertFalse(box.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(box.isChecked());
        assertTrue(Settings.getInstance().isNotificationsEnabled());
        Intent access = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", access.getAction());
        // Unchecking turns notifications off at once, with no dialog to confirm.
        box.performClick();
        assertFalse(Settings.getInstance().isNotificationsEnabled());
    }
}
