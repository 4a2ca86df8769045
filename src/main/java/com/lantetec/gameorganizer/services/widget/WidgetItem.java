package com.lantetec.gameorganizer.services.widget;

import android.graphics.drawable.Drawable;

import com.lantetec.gameorganizer.data.AppData;

/**
 * Holds the package, icon and name copied from AppData when constructed; the factory builds one
 * row from each.
 */
class WidgetItem {
    /**
     * Package name of the app
     */
    String appPackage;
    /**
     * Icon of the app
     */
    Drawable icon;

    String name;

    WidgetItem(AppData data) {
        appPackage = data.apkPackage;
        icon = data.icon;
        name = data.name;
    }
}
