/*
 * Application class that stores the application context in a static field and works out at startup
 * whether the APK is signed with the debug certificate. It does this by comparing the subject of
 * the first signing certificate with the standard debug subject. getTracker then uses that flag to
 * lazily build one analytics Tracker from either the debug or the release configuration.
 */
package com.lantetec.gameorganizer;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class GameOrganizerApp extends Application {
    private static final String TAG = GameOrganizerApp.class.getSimpleName();
    /**
     * Subject name that the Android SDK puts on automatically generated debug signing
     * certificates.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    public static Context context;

    private Tracker appTracker;
    private boolean debugMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        try {
            // Only the first signature is checked. If anything here throws, debugMode stays false
            // and the release tracker is used.
            Signature raw = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(raw.toByteArray()));
            debugMode = cert.getSubjectX500Principal().equals(DEBUG_DN);
            Log.d(TAG, "GameOrganizer is running in " + (debugMode ? "debug" : "release") + " mode");
        } catch (Exception ex) {
            Log.e(TAG, "Unable to check signature", ex);
        }
    }

    /**
     * Synchronized so concurrent first calls create a single tracker, which is cached for later
     * calls. It relies on onCreate having already set debugMode.
     */
    synchronized public Tracker getTracker() {
        if (appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            if (debugMode) {
                analytics.getLogger().setLogLevel(2);
                appTracker = analytics.newTracker(R.xml.app_debug_tracker);
            } else {
                appTracker = analytics.newTracker(R.xml.app_tracker);
            }
        }
        return appTracker;
    }

}
