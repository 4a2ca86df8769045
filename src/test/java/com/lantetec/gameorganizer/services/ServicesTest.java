/*
 * Tests the background parts against a screen that already holds the scanned games. It covers the
 * notification listener, the update-check alarm with UpdateChecker, the package add and remove
 * receivers with ApkLifecycleService, and the launcher widget's rows and launch broadcast. The
 * helpers do the system's part: deliver builds each receiver the manifest declares for an intent
 * and calls onReceive, and runStartedService takes the next recorded service start and calls
 * onHandleIntent on a built service. After each step the tests idle the main looper, so that
 * posted updates reach the grid, the drawer and the statistics before any assertion.
 */
package com.lantetec.gameorganizer.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.lantetec.gameorganizer.GameOrganizer;
import com.lantetec.gameorganizer.Phone;
import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.StartTest;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppNotification;
import com.lantetec.gameorganizer.data.GlobalStat;
import com.lantetec.gameorganizer.data.Settings;
import com.lantetec.gameorganizer.services.widget.LauncherWidgetProvider;
import com.lantetec.gameorganizer.services.widget.LauncherWidgetService;
import com.lantetec.gameorganizer.utils.AppLauncher;
import com.lantetec.gameorganizer.view.AppOverviewActivity;
import com.lantetec.gameorganizer.view.GlobalStatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14, 17, 18 and 19: collected notifications, the update check, package changes and the
 * widget.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Phone phone;
    private GameOrganizer activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        phone = Phone.withStore();
        activity = StartTest.scanned().get();
        app = RuntimeEnvironment.getApplication();
        // Drains every service start recorded during scanned(), so that runStartedService later
        // sees only starts caused by the test itself.
        while (shadowOf(app).getNextStartedService() != null) {
            // The monitor service, started by the main screen.
        }
    }

    /** Hands a system broadcast to the receivers that the manifest declares for it. */
    private void deliver(Intent intent) throws Exception {
        // Fails when no receiver is declared for the intent, so a changed manifest filter shows up
        // here. Each receiver is built with its no-argument constructor and given the application
        // context.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertFalse(receivers.isEmpty());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service that the last broadcast started, as the system would. */
    private Intent runStartedService() {
        // Takes one recorded start per call, and returns null without doing anything when there is
        // none. The intent must name a component, and any class other than UpdateChecker is run as
        // ApkLifecycleService.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null) {
            if (UpdateChecker.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(UpdateChecker.class, intent).create().get().onHandleIntent(intent);
            } else {
                Robolectric.buildService(ApkLifecycleService.class, intent).create().get().onHandleIntent(intent);
            }
            // Runs the UI work the service posted, so callers can read the grid right away.
            idle();
        }
        return intent;
    }

    private String statistics() {
        // Builds a new statistics screen on each call, so it reads the current values.
        return Phone.texts(Robolectric.buildActivity(GlobalStatActivity.class).setup().get().findViewById(R.id.global_stat_list));
    }

    private StatusBarNotification posted(String apkPackage, String title) {
        // The last argument is the post time, 1234, which the stored notification's date must
        // equal. The text is fixed, so tests vary only the package and the title.
        Notification notification = new Notification.Builder(app).setContentTitle(title).setContentText("Come back").build();
        return new StatusBarNotification(apkPackage, apkPackage, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 1234);
    }

    @Test
    public void gameNotificationIsStoredAndCounted() {
        // Lists this app's listener as enabled in secure settings, which is the state in which the
        // user has granted notification access.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + GameNotificationListenerService.class.getName());
        GameNotificationListenerService listener = Robolectric.buildService(GameNotificationListenerService.class).create().get();
        // The app's own notification setting is still off, so a game's notification is not stored.
        listener.onNotificationPosted(posted(Phone.ARCADE, "Off"));
        assertEquals(0, AppNotification.getForPackage(Phone.ARCADE, app).size());
        Settings.getInstance().setNotificationsEnabled(true);
        listener.onNotificationPosted(posted(Phone.ARCADE, "Energy full"));
        // Notes is not a game, so its notification is dropped, as the last checks show.
        listener.onNotificationPosted(posted(Phone.NOTES, "Meeting"));
        idle();
        AppNotification stored = AppNotification.getForPackage(Phone.ARCADE, app).get(0);
        assertEquals("Energy full", stored.title);
        assertEquals("Come back", stored.text);
        assertEquals(1234, stored.date.getTime());
        assertEquals(1, AppCatalog.getInstance().getApp(Phone.ARCADE).notifications);
        assertEquals(0, AppNotification.getForPackage(Phone.NOTES, app).size());
        // The game's grid entry now shows the count of 1 before the next " | " piece.
        assertTrue(StartTest.grid(activity).contains("1 | "));
    }

    @Test
    public void alarmRunsUpdateCheckAtMostOnceIn15Minutes() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the broadcast intent out of the PendingIntent of the first scheduled alarm, so the
        // test can fire the alarm itself.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // The rows are tab-separated. Per the assertions below, the fifth field becomes
        // newVersion, the seventh newSize and the eighth whatsNew.
        phone.setStore(Phone.ARCADE + "\tGAME_ARCADE\t4.5\t1200\t1.1\tJune 1, 2026\t25M\tBoss fight",
                Phone.RACER + "\tGAME_RACING\t4.2\t90\t3.0\tMay 1, 2026\t40M\tNew cars");
        AppData puzzle = AppCatalog.getInstance().getApp(Phone.PUZZLE);
        puzzle.installDate = null;
        // Puzzle is removed and racer installed with no package broadcast, so only the update
        // check can notice either change.
        Phone.uninstall(Phone.PUZZLE);
        Phone.install(Phone.RACER, "Racer", "3.0");
        app.sendBroadcast(alarm);
        idle();
        // The alarm starts UpdateChecker with UPDATE_ACTION.
        assertEquals(UpdateChecker.UPDATE_ACTION, runStartedService().getAction());
        AppData arcade = AppCatalog.getInstance().getApp(Phone.ARCADE);
        assertEquals("1.1", arcade.newVersion);
        // whatsNew is stored with a trailing newline.
        assertEquals("Boss fight\n", arcade.whatsNew);
        assertEquals("25M", arcade.newSize);
        assertTrue(arcade.hasUpdate());
        assertFalse(puzzle.isVisible);
        assertTrue(AppCatalog.getInstance().getApp(Phone.RACER).isNew);
        // Only racer counts as installed; the removed puzzle is hidden, not counted.
        assertEquals(1, GlobalStat.getInstance(app).getValue(GlobalStat.Stat.APPS_INSTALLED_TOTAL));
        String grid = StartTest.grid(activity);
        assertTrue(grid, grid.contains("Arcade Fun | Last played: never | New version"));
        assertTrue(grid, grid.contains("Racer"));
        assertFalse(grid, grid.contains("Puzzle Box"));
        // A second alarm right after the first falls inside 15 minutes, so newVersion stays 1.1
        // even though the store now offers 1.2.
        phone.setStore(Phone.ARCADE + "\tGAME_ARCADE\t4.5\t1200\t1.2\tJune 9, 2026\t25M\tMore");
        app.sendBroadcast(alarm);
        idle();
        runStartedService();
        assertEquals("1.1", arcade.newVersion);
        // Stopping cancels the alarm, and launching the main screen sets it again.
        UpdateCheckerAlarmReceiver.stop(app);
        assertFalse(UpdateCheckerAlarmReceiver.isSet(app));
        StartTest.launch();
        assertTrue(UpdateCheckerAlarmReceiver.isSet(app));
    }

    @Test
    public void packageRemovedAndAddedBroadcastsChangeTheGrid() throws Exception {
        Phone.uninstall(Phone.ARCADE);
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + Phone.ARCADE)));
        idle();
        // The removal reaches ApkLifecycleService with its action unchanged.
        assertEquals(Intent.ACTION_PACKAGE_REMOVED, runStartedService().getAction());
        assertFalse(StartTest.grid(activity).contains("Arcade Fun"));
        // The record stays in the catalog marked uninstalled, while ALL drops to 1.
        assertTrue(AppCatalog.getInstance().getApp(Phone.ARCADE).uninstalled);
        assertEquals(1, AppCatalog.getInstance().getAppsInCategory("ALL"));
        Phone.install(Phone.ARCADE, "Arcade Fun", "1.0");
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Phone.ARCADE)));
        idle();
        runStartedService();
        assertTrue(StartTest.grid(activity).contains("Arcade Fun"));
        assertTrue(StartTest.drawer(activity), StartTest.drawer(activity).contains("All games | 2 | Arcade | 1"));
        // Reinstalling clears the flag and restores the arcade count in the drawer.
        assertFalse(AppCatalog.getInstance().getApp(Phone.ARCADE).uninstalled);
        Phone.install(Phone.RACER, "Racer", "3.0");
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Phone.RACER)));
        idle();
        runStartedService();
        assertTrue(StartTest.grid(activity).contains("Racer"));
        String statistics = statistics();
        // Removing and re-adding arcade changes neither counter; only the new racer counts as
        // installed.
        assertTrue(statistics, statistics.contains("1 | Games installed | 0 | Games uninstalled"));
    }

    @Test
    public void packageUpdateMarksTheGameUpdated() throws Exception {
        // Installs a newer version over the existing package.
        Phone.install(Phone.PUZZLE, "Puzzle Box", "2.1");
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            // An update arrives as REMOVED and then ADDED, both carrying EXTRA_REPLACING. Each one
            // is delivered and its service run, in that order.
            deliver(new Intent(action, Uri.parse("package:" + Phone.PUZZLE)).putExtra(Intent.EXTRA_REPLACING, true));
            idle();
            runStartedService();
        }
        AppData puzzle = AppCatalog.getInstance().getApp(Phone.PUZZLE);
        assertEquals("2.1", puzzle.version);
        assertTrue(puzzle.isUpdated);
        assertTrue(StartTest.grid(activity), StartTest.grid(activity).contains("Puzzle Box | Last played: never | Updated"));
        // A replaced package counts neither as installed nor as uninstalled.
        assertTrue(statistics(), statistics().contains("0 | Games installed | 0 | Games uninstalled"));
        ((GridView) activity.findViewById(R.id.content_frame)).performItemClick(null, StartTest.position(activity, Phone.PUZZLE), 0);
        Intent overview = shadowOf(activity).getNextStartedActivity();
        // Tapping the game opens its overview with the package as the id extra.
        assertEquals(Phone.PUZZLE, overview.getStringExtra(AppOverviewActivity.APP_ID_EXTRA));
        for (boolean dialog : new boolean[] {true, false}) {
            // Resetting before each launch makes the check see only the dialog from that launch.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(AppOverviewActivity.class, overview).setup();
            // Only the first overview shows a dialog, and afterwards isUpdated is false, so
            // opening the overview uses up the flag.
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        assertFalse(puzzle.isUpdated);
    }

    private RemoteViewsService.RemoteViewsFactory widgetRows() {
        Intent widget = new Intent(app, LauncherWidgetService.class);
        // Builds the widget service and gets its factory for the same intent, then calls onCreate,
        // as a widget host would before asking for the count.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(LauncherWidgetService.class, widget)
                .create().get().onGetViewFactory(widget);
        factory.onCreate();
        return factory;
    }

    @Test
    public void widgetListsAtMostSixGames() {
        List<AppData> more = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            AppData game = new AppData();
            game.apkPackage = "com.example.game" + i;
            game.category = "GAME_CARD";
            game.isVisible = true;
            more.add(game);
        }
        // Five more visible card games make seven games in all, yet the widget lists six.
        AppCatalog.getInstance().addAppList(more, false, app);
        assertEquals(6, widgetRows().getCount());
    }

    @Test
    public void updateCheckSkipsOtherActionsAndHidesWhatTheStoreCallsNoGame() throws Exception {
        // The store now lists arcade under a category that is not a game.
        phone.setStore(Phone.ARCADE + "\tPRODUCTIVITY\t4.5\t1200\t1.0\tMarch 3, 2026\t24M\tNow a tool");
        UpdateChecker checker = Robolectric.buildService(UpdateChecker.class).create().get();
        // A different action is ignored, so arcade stays visible.
        checker.onHandleIntent(new Intent("other"));
        AppData arcade = AppCatalog.getInstance().getApp(Phone.ARCADE);
        assertTrue(arcade.isVisible);
        checker.onHandleIntent(new Intent(UpdateChecker.UPDATE_ACTION));
        // With UPDATE_ACTION, arcade is hidden, but its store version is still recorded.
        assertFalse(arcade.isVisible);
        assertEquals("1.0", arcade.newVersion);
    }

    @Test
    public void widgetListsMostPlayedGamesAndLaunchesOne() throws Exception {
        Phone.install(Phone.RACER, "Racer", "3.0");
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Phone.RACER)));
        idle();
        runStartedService();
        String[] games = {Phone.PUZZLE, Phone.RACER, Phone.ARCADE};
        for (int i = 0; i < games.length; i++) {
            // Launches puzzle once, racer twice and arcade three times, so the most-played order
            // is arcade, racer, puzzle.
            for (int launch = 0; launch <= i; launch++) {
                AppLauncher.launchApp(AppCatalog.getInstance().getApp(games[i]), app);
            }
        }
        // Creates a widget of this provider with the app_widget layout before the rows are read.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(LauncherWidgetProvider.class, R.layout.app_widget);
        RemoteViewsService.RemoteViewsFactory factory = widgetRows();
        assertEquals(3, factory.getCount());
        String[] names = {"Arcade Fun", "Racer", "Puzzle Box"};
        for (int i = 0; i < names.length; i++) {
            View item = factory.getViewAt(i).apply(app, null);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.widget_item_text)).getText().toString());
        }
        // Marking the row as a collection child makes apply keep the row's fill-in data on the
        // view under the framework's fillInIntent tag. The private mFillIntent field of that
        // object holds the extras the row carries.
        RemoteViews row = factory.getViewAt(0);
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View first = row.apply(app, null);
        Object response = first.getTag(app.getResources().getIdentifier("fillInIntent", "id", "android"));
        Field fillInField = response.getClass().getDeclaredField("mFillIntent");
        fillInField.setAccessible(true);
        Intent fillIn = (Intent) fillInField.get(response);
        // Emptied so that the next read returns only the activity started by the widget.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // The launches above.
        }
        // Sends the provider's launch action with the first row's extras, as if that row had been
        // tapped.
        app.sendBroadcast(new Intent(app, LauncherWidgetProvider.class).setAction(LauncherWidgetProvider.LAUNCH_ACTION)
                .putExtras(fillIn.getExtras()));
        idle();
        // The started activity belongs to arcade's package, and no toast was shown.
        assertEquals(Phone.ARCADE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
