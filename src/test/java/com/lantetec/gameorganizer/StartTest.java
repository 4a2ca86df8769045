package com.lantetec.gameorganizer;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 1 (start) and job 2 (first-run scan). Run alone, it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = Phone.withStore();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    static ActivityController<GameOrganizer> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(GameOrganizer.class, launcher).setup();
    }

    static String screen(GameOrganizer activity) {
        return "title: " + activity.getSupportActionBar().getTitle()
                + "\ngrid: " + Phone.texts(activity.findViewById(R.id.content_frame))
                + "\ndrawer: " + Phone.texts(activity.findViewById(R.id.left_drawer))
                + "\noverlay: " + (activity.findViewById(R.id.progressBlock).isShown()
                ? Phone.texts(activity.findViewById(R.id.progressBlock)) : "hidden");
    }

    @Test
    public void startShowsToolbarDrawerGridAndProgressOverlay() {
        GameOrganizer activity = launch().get();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.left_drawer) instanceof ListView);
        assertTrue(activity.findViewById(R.id.content_frame) instanceof GridView);
        assertTrue(activity.findViewById(R.id.progressBlock).isShown());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void firstRunScanFillsGridAndDrawer() throws Exception {
        Phone.installUsual();
        final GameOrganizer activity = launch().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final GridView grid = (GridView) activity.findViewById(R.id.content_frame);
        Phone.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        System.out.println(screen(activity));
        assertEquals("4 / 4", ((TextView) activity.findViewById(R.id.progresText)).getText().toString());
        String drawer = Phone.texts(activity.findViewById(R.id.left_drawer));
        assertTrue(drawer, drawer.contains("All games | 2 | Arcade | 1 | Puzzle | 1"));
        assertTrue(Phone.texts(grid).contains("Arcade Fun"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt);
    }
}
