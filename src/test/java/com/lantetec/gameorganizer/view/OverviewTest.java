package com.lantetec.gameorganizer.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.lantetec.gameorganizer.Phone;
import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.StartTest;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12 (app overview) and job 13 (notifications screen).
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
    private Phone phone;
    private AppData arcade;

    @Before
    public void setUp() throws Exception {
        phone = Phone.withStore();
        StartTest.scanned();
        arcade = AppCatalog.getInstance().getApp(Phone.ARCADE);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private static <T extends android.app.Activity> T open(Class<T> type, String apkPackage) {
        Intent intent = new Intent().putExtra(AppOverviewActivity.APP_ID_EXTRA, apkPackage);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void notify(String apkPackage, long date, String title) {
        AppNotification notification = new AppNotification();
        notification.apkPackage = apkPackage;
        notification.date = new Date(date);
        notification.title = title;
        notification.text = title + " text";
        notification.insert(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void statsTabShowsRowsOfTheRecord() throws Exception {
        // The game's data folder gets a file of 3 MB plus 10 bytes, which the size row rounds down
        // to "3MB".
        try (FileOutputStream data = new FileOutputStream(new File(new File(
                Phone.install(Phone.ARCADE, "Arcade Fun", "1.0").applicationInfo.dataDir), "save.dat"))) {
            data.write(new byte[3 * 1024 * 1024 + 10]);
        }
        // Two hours and five seconds show as "2h", the largest unit; no last usage is set, so that
        // row reads "never".
        arcade.totalPlayed = 2 * 3600 * 1000 + 5000;
        arcade.totalSessions = 7;
        AppOverviewActivity activity = open(AppOverviewActivity.class, Phone.ARCADE);
        assertEquals("Arcade Fun", activity.getSupportActionBar().getTitle());
        GridView rows = (GridView) activity.findViewById(R.id.app_stat_list);
        // The size row fills in later than the others, so the test waits for "3MB" before reading
        // every row.
        Phone.waitFor(() -> Phone.texts(rows).contains("3MB"));
        String texts = Phone.texts(rows);
        String expected = "2h | Played time | never | Last played | 7 | Launches | "
                + DateFormat.getDateInstance().format(new Date(Phone.INSTALLED)) + " | Installed | 1.0 | Version | 3MB | Size on disk | ";
        assertEquals(expected, texts);
        // Without notifications, the pager holds only the statistics page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.app_overview_pager)).getAdapter().getCount());
    }

    @Test
    public void versionRowOpensStoreOnlyWithUpdateAndSizeRowOpensSettings() {
        AppOverviewActivity activity = open(AppOverviewActivity.class, Phone.ARCADE);
        GridView rows = (GridView) activity.findViewById(R.id.app_stat_list);
        // Position 4 is the version row and position 5 the size row, in the order of the expected
        // texts above; with no newer version, the version row starts nothing.
        rows.performItemClick(null, 4, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        rows.performItemClick(null, 5, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + Phone.ARCADE, settings.getDataString());
        // A known newer version adds "New version" to the row and makes the same click open the
        // store.
        arcade.newVersion = "1.1";
        activity = open(AppOverviewActivity.class, Phone.ARCADE);
        rows = (GridView) activity.findViewById(R.id.app_stat_list);
        assertTrue(Phone.texts(rows).contains("1.0 | New version"));
        rows.performItemClick(null, 4, 0);
        assertEquals("market://details?id=" + Phone.ARCADE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void whatsNewDialogShowsOnceAfterUpdate() {
        // An updated game shows the store's what's-new text as a dialog, and a second open of the
        // screen must find no dialog.
        arcade.isUpdated = true;
        open(AppOverviewActivity.class, Phone.ARCADE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster levels\n", shadowOf(dialog).getMessage());
        ShadowAlertDialog.reset();
        open(AppOverviewActivity.class, Phone.ARCADE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuPlaysShowsStoreDeletesAndClearsNotifications() {
        notify(Phone.ARCADE, System.currentTimeMillis(), "Energy full");
        // One stored notification adds a second page, and the screen opens on it.
        arcade.notifications = 1;
        AppOverviewActivity activity = open(AppOverviewActivity.class, Phone.ARCADE);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.app_overview_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("NOTIFICATIONS", pager.getAdapter().getPageTitle(1));
        shadowOf(activity).clickMenuItem(R.id.action_play);
        assertEquals(Phone.ARCADE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Playing from the menu counts a session on the catalog entry.
        assertEquals(1, arcade.totalSessions);
        shadowOf(activity).clickMenuItem(R.id.action_show_play_store);
        assertEquals("market://details?id=" + Phone.ARCADE, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.action_clear_notifications);
        // Clearing happens only after the dialog's confirm button. Once the looper runs, the
        // count, the stored rows and the notifications page are all gone, and the pager is back on
        // page 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, arcade.notifications);
        assertEquals(0, AppNotification.getForPackage(Phone.ARCADE, activity).size());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void notificationsScreenListsNewestFirstPlaysAndClears() {
        long now = System.currentTimeMillis();
        // The older notification is two days back and the newer one an hour back, so the list puts
        // the newer first with a short time and the older second with a short date.
        notify(Phone.ARCADE, now - 2 * 24 * 3600 * 1000L, "Old");
        notify(Phone.ARCADE, now - 3600 * 1000L, "New");
        arcade.notifications = 2;
        NotificationsActivity activity = open(NotificationsActivity.class, Phone.ARCADE);
        assertEquals("Arcade Fun", activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.notifications_list);
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(now - 3600 * 1000L))
                        + " | New | New text | "
                        + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(now - 2 * 24 * 3600 * 1000L))
                        + " | Old | Old text | ",
                Phone.texts(list));
        shadowOf(activity).clickMenuItem(R.id.action_play);
        assertEquals(Phone.ARCADE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        shadowOf(activity).clickMenuItem(R.id.action_clear_all);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, arcade.notifications);
        assertEquals(0, AppNotification.getForPackage(Phone.ARCADE, activity).size());
        // Clearing every notification also closes the screen.
        assertTrue(activity.isFinishing());
    }
}
