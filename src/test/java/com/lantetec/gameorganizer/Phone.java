/*
 * Test fixture that models the device for the Robolectric tests. It installs and removes packages
 * in the shadow package manager, runs a local HTTP store server fed from a temporary tab-separated
 * file, and resets the app's static singletons between tests. The constructor writes the store
 * file, starts the server on a free port, points the playmarket.url system property at it, and
 * then resets the statics, so the app uses the new address and no state carries over from the
 * previous test. It also offers view-tree helpers and a polling wait that keeps the main looper
 * running.
 */
package com.lantetec.gameorganizer;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.GlobalStat;
import com.lantetec.gameorganizer.data.Settings;
import com.lantetec.gameorganizer.services.ApkLifecycleService;
import com.lantetec.gameorganizer.services.AppActivityMonitorService;
import com.lantetec.gameorganizer.services.GameNotificationListenerService;
import com.lantetec.gameorganizer.services.UpdateChecker;
import com.lantetec.gameorganizer.utils.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import store.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone of the tests: installed packages, the store stand-in and a fresh app state.
 */
public class Phone {
    /**
     * Package names used across the tests; SIDE has no line in the usual store data.
     */
    public static final String ARCADE = "com.example.arcade";
    public static final String PUZZLE = "com.example.puzzle";
    public static final String NOTES = "com.example.notes";
    public static final String SIDE = "com.example.side";
    public static final String RACER = "com.example.racer";
    /** When the packages were installed: January 2, 2026. */
    public static final long INSTALLED = 1767312000000L;

    /**
     * The temporary file the store server is started with; setStore rewrites it in place.
     */
    public final Path storeData;
    private final HttpServer store;

    /**
     * Starts the store stand-in with the given data lines and clears what the app keeps in static
     * fields between two tests.
     */
    public Phone(String... storeLines) throws Exception {
        storeData = Files.createTempFile("store", ".tsv");
        setStore(storeLines);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        store = StoreServer.start(0, storeData);
        System.setProperty("playmarket.url", "http://127.0.0.1:" + store.getAddress().getPort() + StoreServer.PATH);
        restartProcess();
    }

    /**
     * Clears what the app keeps in static fields, as a new process would have it; the database and
     * the preferences stay.
     */
    public static void restartProcess() throws Exception {
        // Open database helpers are closed first so the next use reopens them. The files on disk
        // are kept.
        DatabaseHelper.closeAll();
        Constructor<AppCatalog> catalog = AppCatalog.class.getDeclaredConstructor();
        catalog.setAccessible(true);
        // AppCatalog's private constructor is called through reflection to put an empty catalog
        // into the singleton field.
        setStatic(AppCatalog.class, "ourInstance", catalog.newInstance());
        setStatic(GlobalStat.class, "instance", null);
        setStatic(GameOrganizer.class, "activity", null);
        // lastIntentTime goes back to 0, the value it has in a new process.
        setStatic(UpdateChecker.class, "lastIntentTime", 0L);
        // Each of these classes keeps its own static field named instance, and each one is
        // cleared.
        for (Class<?> service : new Class<?>[] {UpdateChecker.class, AppActivityMonitorService.class,
                ApkLifecycleService.class, GameNotificationListenerService.class}) {
            setStatic(service, "instance", null);
        }
        Constructor<Settings> settings = Settings.class.getDeclaredConstructor();
        settings.setAccessible(true);
        Settings fresh = settings.newInstance();
        // The live Settings object keeps its identity, and every non-static field is copied over
        // from a freshly constructed one, which gives it the default values.
        for (Field field : Settings.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(Settings.getInstance(), field.get(fresh));
            }
        }
    }

    /** The usual store: three games (two of them on the usual phone) and one non-game. */
    public static Phone withStore() throws Exception {
        // Each line is tab-separated: package, category, then the other store fields in a fixed
        // order. ARCADE and PUZZLE are games that installUsual installs, RACER is a game that is
        // not installed, and NOTES is not a game.
        return new Phone(ARCADE + "\tGAME_ARCADE\t4.5\t1200\t1.0\tMarch 3, 2026\t24M\tFaster levels",
                RACER + "\tGAME_RACING\t4.2\t90\t3.0\tMay 1, 2026\t40M\tNew cars",
                PUZZLE + "\tGAME_PUZZLE\t4.0\t300\t2.0\tJanuary 15, 2026\t12M\tNew puzzles",
                NOTES + "\tPRODUCTIVITY\t3.9\t800\t5.1\tFebruary 2, 2026\t8M\tSync");
    }

    public void setStore(String... lines) throws Exception {
        // Lines are joined by newlines, with no trailing newline, and written as UTF-8 over the
        // previous content.
        Files.write(storeData, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        store.stop(0);
    }

    /**
     * Installs a launchable package with a bitmap icon, as older phones give them, and a data
     * directory.
     */
    public static PackageInfo install(String apkPackage, String label, String version) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = apkPackage;
        info.versionName = version;
        info.firstInstallTime = INSTALLED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = apkPackage;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        // Each package gets a real directory under the cache, so code that measures or reads
        // dataDir finds it on disk.
        File dataDir = new File(app.getCacheDir(), apkPackage);
        dataDir.mkdirs();
        info.applicationInfo.dataDir = dataDir.getPath();
        info.applicationInfo.icon = 0x7f0a0001;
        // Reinstalling a package that was uninstalled earlier first drops it from the shadow's
        // deleted set.
        shadowOf(app.getPackageManager()).getDeletedPackages().remove(apkPackage);
        shadowOf(app.getPackageManager()).installPackage(info);
        BitmapDrawable icon = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(app.getPackageManager()).setApplicationIcon(apkPackage, icon);
        // The same bitmap answers both the icon lookup by package and the lookup by the icon
        // resource id.
        shadowOf(app.getPackageManager()).addDrawableResolution(apkPackage, info.applicationInfo.icon, icon);
        android.content.Intent launch = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage(apkPackage);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = apkPackage;
        resolve.activityInfo.name = apkPackage + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        // A MAIN/LAUNCHER resolve entry makes the package launchable, so a launch lookup resolves
        // to its activity <package>.Main.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);
        return info;
    }

    public static void uninstall(String apkPackage) {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher entry is removed as well, so the package can no longer be resolved for
        // launch.
        shadowOf(app.getPackageManager()).deletePackage(apkPackage);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage(apkPackage), apkPackage);
    }

    /** The first view of the type in a view tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Searches depth-first with children in order. The loop condition also ends the search at
        // views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The four packages of the usual phone. */
    public static void installUsual() {
        install(ARCADE, "Arcade Fun", "1.0");
        install(PUZZLE, "Puzzle Box", "2.0");
        install(NOTES, "Notes", "5.1");
        install(SIDE, "Side Game", "0.9");
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads hand to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms and idles the main looper between checks. It throws an AssertionError
        // once tries passes 1000, after roughly 20 seconds of sleeping.
        for (int tries = 0; !condition.call(); tries++) {
            if (tries > 1000) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts that a view tree shows, for printing and for looking for one. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only non-empty texts are kept, each followed by " | ", so a label "Arcade" above a count
        // "1" reads "Arcade | 1 | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Children that are invisible or gone are skipped together with their whole
                // subtrees.
                if (child.getVisibility() == View.VISIBLE) {
                    out.append(texts(child));
                }
            }
        }
        return out.toString();
    }

    /**
     * Works on private static fields; passing null clears a singleton.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
