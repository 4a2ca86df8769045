package com.lantetec.gameorganizer.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lantetec.gameorganizer.Phone;
import com.lantetec.gameorganizer.services.PlayMarketApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the jobs: the store request and its answer, notification access, date and size
 * texts, and the store links' fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    private Phone phone;
    private Application app;

    @Before
    public void setUp() throws Exception {
        phone = new Phone(Phone.ARCADE + "\tGAME_ARCADE\t4.5\t1200\t1.0\tsoon\t24M\tA\tB");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void storeAnswersAreReadOrRefused() {
        PlayMarketApi.AppDetails details = PlayMarketApi.getAppDetails(Phone.ARCADE);
        assertFalse(details.isEmpty);
        assertNull(details.lastUpdateDate);
        assertEquals("GAME_ARCADE", details.category);
        assertEquals("A\nB\n", details.whatsNew);
        // SIDE has no line in the data, so the server answers without details and the result is
        // marked empty.
        assertTrue(PlayMarketApi.getAppDetails(Phone.SIDE).isEmpty);
        // Swapping the path for one the server has no handler for makes it answer 404, which
        // postUrl turns into null plus a recorded error.
        String missing = System.getProperty("playmarket.url").replace("/store/xhr/getdoc", "/missing");
        assertNull(Utils.getInstance().postUrl(missing, Collections.singletonMap("ids", "x")));
        assertTrue(Utils.getInstance().getLastError().contains("404"));
        // With the server stopped the connection is refused, so the request comes back empty and
        // the error text names the connect failure.
        phone.stop();
        assertTrue(PlayMarketApi.getAppDetails(Phone.ARCADE).isEmpty);
        assertTrue(Utils.getInstance().getLastError().contains("Connect"));
    }

    @Test
    public void notificationAccessIsReadFromTheSystemList() {
        String key = "enabled_notification_listeners";
        assertFalse(Utils.isContainedInNotificationListeners(app));
        android.provider.Settings.Secure.putString(app.getContentResolver(), key, "other.app/other.app.Listener");
        assertFalse(Utils.isContainedInNotificationListeners(app));
        // The setting is a colon-separated list of package/class names, and only the second entry
        // names the app's own package.
        android.provider.Settings.Secure.putString(app.getContentResolver(), key,
                "other.app/other.app.Listener:" + app.getPackageName() + "/.services.GameNotificationListenerService");
        assertTrue(Utils.isContainedInNotificationListeners(app));
    }

    @Test
    public void timesAndSizesAreWrittenInTheirLargestUnit() {
        long now = System.currentTimeMillis();
        assertEquals("never", DateFormatter.formatLastUsage(app, null));
        assertEquals("never", DateFormatter.formatLastUsage(app, new Date(0)));
        // 50 hours comes out as whole days rounded down, 90 minutes as one hour, and five minutes
        // plus half a second as five minutes; a time in the future gives "a few seconds ago".
        assertEquals("2d ago", DateFormatter.formatLastUsage(app, new Date(now - 50 * 3600 * 1000L)));
        assertEquals("1h ago", DateFormatter.formatLastUsage(app, new Date(now - 90 * 60 * 1000L)));
        assertEquals("5m ago", DateFormatter.formatLastUsage(app, new Date(now - 5 * 60 * 1000L - 500)));
        assertEquals("a few seconds ago", DateFormatter.formatLastUsage(app, new Date(now + 60000)));
        // A larger unit is used only above a full one: exactly 24 hours stays "24h" while one
        // second more gives "1d", and likewise 3600000 ms is "60m" and 60000 ms is "60s".
        assertEquals("24h", DateFormatter.formatMillis(app, 86400000));
        assertEquals("1d", DateFormatter.formatMillis(app, 86401000));
        assertEquals("60m", DateFormatter.formatMillis(app, 3600000));
        assertEquals("60s", DateFormatter.formatMillis(app, 60000));
        // Sizes step by 1024 and round down: 1900000 bytes is about 1.8 MB and shows "1MB", while
        // 1024 bytes stays "1024B".
        assertEquals("1MB", DateFormatter.formatFileSize(1900000));
        assertEquals("1024B", DateFormatter.formatFileSize(1024));
        assertEquals("2GB", DateFormatter.formatFileSize(2L * 1024 * 1024 * 1024 + 1));
    }

    @Test
    public void storeLinksFallBackToTheWebPage() {
        // With activity checking on, starting an intent that nothing resolves fails, so the market
        // link is refused and only the web link, resolved by the registered browser, can start.
        shadowOf(app).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=" + Phone.ARCADE;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AppLauncher.showInGooglePlay(activity, Phone.ARCADE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
