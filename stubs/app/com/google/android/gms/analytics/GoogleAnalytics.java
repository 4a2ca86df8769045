/*
 * Stand-in for the analytics service library (not served in a usable form): it lets the app's
 * tracking calls run and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * The configuration resource is not read: the stand-in has nowhere to send hits.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
