/*
 * Drives the main GameOrganizer screen through Robolectric, starting it with a launcher intent.
 * The tests cover the first start and its scan prompt, a phone with no games, a scan without
 * network and its retry, a later start that reads saved data, and the rate prompt. Each test gets
 * its own Phone from Phone.withStore in setUp, and tearDown stops it. The static helpers launch,
 * scanned, grid, position and drawer are also called from ServicesTest, which builds its starting
 * screen with scanned.
 */
package com.lantetec.gameorganizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.kobakei.ratethisapp.RateThisApp;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.Settings;
import com.lantetec.gameorganizer.utils.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 4 and 21: the start, the first-run scan, no games or no network, later starts and the
 * rate dialog. Run alone, firstRunScanFillsGridAndDrawer prints what the screen shows.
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

    /**
     * Starts the activity the way the home screen would, with a MAIN intent in the LAUNCHER
     * category. Robolectric's setup runs create, start, resume and visible before returning the
     * controller.
     */
    public static ActivityController<GameOrganizer> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(GameOrganizer.class, launcher).setup();
    }

    /**
     * The usual phone after the first-run scan: the main screen with two games.
     */
    public static ActivityController<GameOrganizer> scanned() throws Exception {
        // Packages must be installed before launch, because the scan accepted below has to find
        // them. Callers rely on two of them being games.
        Phone.installUsual();
        ActivityController<GameOrganizer> controller = launch();
        // Right after launch, the latest dialog is the scan prompt, as the first-run test checks,
        // so this click accepts the scan.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final GridView grid = (GridView) controller.get().findViewById(R.id.content_frame);
        // The scan finishes later, so this polls until the grid has an adapter holding both games
        // instead of asserting at once.
        Phone.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The notification-access dialog that follows the scan would otherwise remain the latest
        // dialog. Clearing the record lets later getLatestAlertDialog checks see only dialogs
        // opened after this point; the later-start and rate tests rely on that.
        ShadowAlertDialog.reset();
        return controller;
    }

    public static String grid(GameOrganizer activity) {
        // The assertions in these tests match pieces of this text that are joined by " | ", such
        // as a name followed by its status line.
        return Phone.texts(activity.findViewById(R.id.content_frame));
    }

    /** Where the game stands in the grid, or -1. */
    public static int position(GameOrganizer activity, String apkPackage) {
        // Searches the adapter, not the child views, so it also finds items that are not laid out.
        // Every item must be an AppData or the cast fails, and the first matching package wins.
        ListAdapter adapter = ((GridView) activity.findViewById(R.id.content_frame)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((AppData) adapter.getItem(i)).apkPackage.equals(apkPackage)) {
                return i;
            }
        }
        return -1;
    }

    public static String drawer(GameOrganizer activity) {
        return Phone.texts(activity.findViewById(R.id.left_drawer));
    }

    static void setNetwork(boolean connected) {
        // Changes only the network that ConnectivityManager reports as active. True gives a
        // connected Wi-Fi NetworkInfo; false gives null, which callers see as no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
    }

    @Test
    public void startShowsToolbarDrawerGridAndProgressOverlay() {
        // No scan is accepted in this test, so the screen is caught in its first-start state.
        GameOrganizer activity = launch().get();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.left_drawer) instanceof ListView);
        assertTrue(activity.findViewById(R.id.content_frame) instanceof GridView);
        // The progress overlay covers the grid until a scan ends.
        assertTrue(activity.findViewById(R.id.progressBlock).isShown());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void firstRunScanFillsGridAndDrawer() throws Exception {
        Phone.installUsual();
        GameOrganizer activity = launch().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_scan_device), shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that accepting the prompt posts, so the next dialog exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog access = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_enable_notification_service), shadowOf(access).getMessage());
        final GridView grid = (GridView) activity.findViewById(R.id.content_frame);
        // Waits for both games to reach the grid before reading the progress text, the drawer and
        // the ratings.
        Phone.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        System.out.println("title: " + activity.getSupportActionBar().getTitle()
                + "\ngrid: " + grid(activity) + "\ndrawer: " + drawer(activity));
        // Progress reads 4 / 4 even though only two games show. That matches the four packages the
        // catalog holds at the end, games or not.
        assertEquals("4 / 4", ((TextView) activity.findViewById(R.id.progresText)).getText().toString());
        // The first drawer entry counts all games, and each category follows with its own count:
        // one arcade game and one puzzle game.
        assertTrue(drawer(activity), drawer(activity).contains("All games | 2 | Arcade | 1 | Puzzle | 1"));
        assertTrue(grid(activity).contains("Arcade Fun"));
        assertTrue(grid(activity).contains("Puzzle Box"));
        for (int i = 0; i < 2; i++) {
            // This test does not fix the grid order, so the expected stars are picked by package:
            // 4.5 for the arcade game and 4.0 for the other one.
            float stars = ((AppData) grid.getAdapter().getItem(i)).apkPackage.equals(Phone.ARCADE) ? 4.5f : 4.0f;
            assertEquals(stars, ((RatingBar) grid.getChildAt(i).findViewById(R.id.ratingBar)).getRating(), 0.01);
        }
        assertFalse(activity.findViewById(R.id.progressBlock).isShown());
        // The catalog keeps every package the scan found, while the grid shows only the visible
        // games.
        assertEquals(4, AppCatalog.getInstance().getAllApps().size());
    }

    @Test
    public void noGamesShowsStoreButton() throws Exception {
        // Only a non-game package is installed, so the scan ends with the no-games block instead
        // of a grid.
        Phone.install(Phone.NOTES, "Notes", "5.1");
        GameOrganizer activity = launch().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View noGames = activity.findViewById(R.id.noGamesBlock);
        Phone.waitFor(() -> noGames.getVisibility() == View.VISIBLE);
        ((ViewGroup) noGames).getChildAt(1).performClick();
        // The block's second child is the store button. Clicking it must start an activity whose
        // data string is the store's free games list.
        assertEquals("http://play.google.com/store/apps/category/GAME/collection/topselling_free",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noNetworkGivesToastAndRetryScansAgain() throws Exception {
        Phone.installUsual();
        // The network is off before launch, so the scan accepted below runs without a connection.
        setNetwork(false);
        GameOrganizer activity = launch().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View retry = activity.findViewById(R.id.retryButton);
        Phone.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.dialog_check_internet), ShadowToast.getTextOfLatestToast());
        // Without a network the scan adds nothing: a toast asks the user to check the connection,
        // the retry button appears and the catalog stays empty.
        assertEquals(0, AppCatalog.getInstance().getAllApps().size());
        // The network is restored before the retry click so that the second scan can finish.
        // Afterwards the retry button is INVISIBLE, not GONE.
        setNetwork(true);
        retry.performClick();
        GridView grid = (GridView) activity.findViewById(R.id.content_frame);
        Phone.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(View.INVISIBLE, retry.getVisibility());
    }

    @Test
    public void laterStartLoadsDatabaseWithoutPromptAndReturnRefreshes() throws Exception {
        // Destroying the scanned screen clears the static instance, as the next assertion checks.
        scanned().pause().stop().destroy();
        assertNull(GameOrganizer.getInstance());
        Phone.restartProcess();
        ActivityController<GameOrganizer> controller = launch();
        GameOrganizer activity = controller.get();
        // There is no scan prompt and the grid is full without waiting, so on this start the two
        // games come from what the first run saved.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        GridView grid = (GridView) activity.findViewById(R.id.content_frame);
        assertEquals(2, grid.getAdapter().getCount());
        // Top usage is the default sorting: a game played while the screen is away comes first.
        AppData second = (AppData) grid.getAdapter().getItem(1);
        // The screen is stopped first so that the launch happens while it is away. Restarting and
        // resuming must then re-sort the grid, and idling runs whatever refresh was posted.
        controller.pause().stop();
        AppLauncher.launchApp(second, activity.getApplicationContext());
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, grid.getAdapter().getItem(0));
    }

    @Test
    public void rateDialogShowsAfterEnoughStarts() throws Exception {
        ActivityController<GameOrganizer> controller = scanned();
        // The first start came from scanned(). For a threshold of N, this loop restarts N-2 times,
        // so N-1 starts have happened and no dialog shows yet. The one restart after the loop
        // reaches N and opens the rate dialog.
        for (int start = 2; start < RateThisApp.LAUNCH_TIMES_THRESHOLD; start++) {
            controller.pause().stop().restart().resume();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().stop().restart().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
