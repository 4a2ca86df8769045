/*
 * Stand-in for the video-ad network, which is not rebuilt here: it never has a video to show, so
 * "More games" always opens the store's game collection.
 */
package com.lantetec.gameorganizer.utils;

import android.app.Activity;

public class AdsUtils {

    public void initSupersonicAds() {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public boolean isAdAvailable() {
        return false;
    }

    public void showVideo() {
    }
}
