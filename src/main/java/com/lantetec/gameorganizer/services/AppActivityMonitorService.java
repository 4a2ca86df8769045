package com.lantetec.gameorganizer.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Started service that keeps a context for background code. AppLauncher binds it with the
 * extras "package" and "action" when it launches an app.
 */
public class AppActivityMonitorService extends Service {

    private static final String TAG = AppActivityMonitorService.class.getSimpleName();

    private static AppActivityMonitorService instance;

    public static AppActivityMonitorService getInstance() {
        return instance;
    }

    public static boolean isInstanceAlive() {
        return instance != null;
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, intent.getStringExtra("action") + " " + intent.getStringExtra("package"));
        return new Binder();
    }
}
