/*
 * Stand-in for the analytics service library: hits are logged, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> hit) {
        Log.d("Tracker", "hit " + hit);
    }
}
