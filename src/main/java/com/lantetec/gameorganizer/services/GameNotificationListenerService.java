/*
 * Stores each notification that a visible cataloged app posts while the setting allows it, and
 * raises that app's notification count. If the in-memory catalog is empty, it is loaded from the
 * database first so the package lookup can succeed. Each stored notification keeps the package,
 * post time, title and text. The app record is then committed, and the main list is redrawn when
 * the activity exists. The static instance points to the running listener between onCreate and
 * onDestroy.
 */
package com.lantetec.gameorganizer.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lantetec.gameorganizer.GameOrganizer;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppDb;
import com.lantetec.gameorganizer.data.AppNotification;
import com.lantetec.gameorganizer.data.Settings;

import java.util.Date;

/**
 * Collects the notifications that the cataloged games post, while notifications are enabled in
 * the settings.
 */
@TargetApi(19)
public class GameNotificationListenerService extends NotificationListenerService {

    private static GameNotificationListenerService instance;

    public static GameNotificationListenerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Only a visible cataloged game's notification is stored and counted on its record.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!Settings.getInstance().isNotificationsEnabled()) {
            return;
        }
        if (AppCatalog.getInstance().getAllApps().isEmpty()) {
            AppDb.getInstance().loadAllApps(this);
        }
        AppData app = AppCatalog.getInstance().getApp(sbn.getPackageName());
        if (app == null || !app.isVisible) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        AppNotification notification = new AppNotification();
        notification.apkPackage = app.apkPackage;
        // getPostTime is in milliseconds since the epoch, which is the unit Date takes.
        notification.date = new Date(sbn.getPostTime());
        // Title or text may be missing from the extras. Such values are stored as null rather than
        // as the text "null".
        notification.title = title == null ? null : title.toString();
        notification.text = text == null ? null : text.toString();
        notification.insert(this);
        // The counter changes only the in-memory record and reaches storage through the commit
        // below.
        app.notifications++;
        app.commit(this);
        // getInstance returns null when no main screen exists, and in that case the redraw is
        // skipped.
        GameOrganizer activity = GameOrganizer.getInstance();
        if (activity != null) {
            activity.redrawAppList();
        }
    }
}
