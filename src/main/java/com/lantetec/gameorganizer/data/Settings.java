/*
 * Holds four user preferences in one process-wide instance backed by a SharedPreferences file.
 * Every getter and setter first calls init(), which reads the stored values once and marks the
 * object loaded. Setters change only the fields, and save() writes all four back together.
 * GameOrganizer.getContext() must return a context by the first access.
 */
package com.lantetec.gameorganizer.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantetec.gameorganizer.GameOrganizer;

public class Settings {
    private static final String PREFERENCES_NAME = "GameOrganizerPrefs";
    /**
     * Created without touching preferences; init() reads them on the first getter or setter call.
     */
    private static final Settings instance = new Settings();

    /**
     * Set once by init() and never cleared, so later changes to the file are not read again by
     * this instance.
     */
    private boolean isOpen = false;

    private boolean tapForAppStart = true;
    private int appListView = 0;
    private boolean notificationsEnabled = false;
    private int defaultSorting = 0;

    private Settings() {}

    public static Settings getInstance() {
        return instance;
    }

    private void init() {
        if (!isOpen) {
            SharedPreferences prefs = GameOrganizer.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
            // These defaults match the field initialisers, so missing keys and an unloaded object
            // give the same values.
            appListView = prefs.getInt("appListView", 0);
            defaultSorting = prefs.getInt("defaultSorting", 0);
            notificationsEnabled = prefs.getBoolean("notificationsEnabled", false);
            tapForAppStart = prefs.getBoolean("tapForAppStart", true);
            isOpen = true;
        }
    }

    /**
     * Does not call init(): if no getter or setter has run yet, it stores the field initial values
     * over whatever was saved.
     */
    public void save() {
        SharedPreferences prefs = GameOrganizer.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean("notificationsEnabled", notificationsEnabled);
        edit.putInt("appListView", appListView);
        edit.putInt("defaultSorting", defaultSorting);
        edit.putBoolean("tapForAppStart", tapForAppStart);

        // commit writes synchronously and blocks until the values are on disk.
        edit.commit();
    }


    /**
     * Like every accessor here, it loads the stored values before reading the field.
     */
    public boolean isTapForAppStart() {
        init();
        return tapForAppStart;
    }

    /**
     * Setters load the stored values first, then change only the in-memory value; nothing is
     * stored until save() is called.
     */
    public void setTapForAppStart(boolean tapForAppStart) {
        init();
        this.tapForAppStart = tapForAppStart;
    }

    public int getAppListView() {
        init();
        return appListView;
    }

    public void setAppListView(int appListView) {
        init();
        this.appListView = appListView;
    }

    public boolean isNotificationsEnabled() {
        init();
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        init();
        this.notificationsEnabled = notificationsEnabled;
    }

    public int getDefaultSorting() {
        init();
        return defaultSorting;
    }

    public void setDefaultSorting(int defaultSorting) {
        init();
        this.defaultSorting = defaultSorting;
    }
}
