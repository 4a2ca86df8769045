/*
 * Schedules, detects and cancels a roughly hourly alarm whose broadcast comes back to this
 * receiver, which then starts UpdateChecker with its update action. start, isSet and stop each
 * build the same intent, with this component, ALARM_INTENT_ACTION and request code 0, so every
 * PendingIntent lookup finds the one alarm. The checker's own fifteen-minute limit still applies
 * to each run.
 */
package com.lantetec.gameorganizer.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "Слушалка" событий AlarmManager
 */
public class UpdateCheckerAlarmReceiver extends BroadcastReceiver {

    private static final String ALARM_INTENT_ACTION = "com.lantetec.intent.action.ALARM_ACTION";

    /**
     * Запускаем периодическую проверку обновлений
     * @param context контекст приложения
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateCheckerAlarmReceiver.class);
        intent.setAction(ALARM_INTENT_ACTION);
        // Flags 0 reuse a matching PendingIntent if one already exists.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //срабатываем каждый час
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, alarmIntent);
    }

    /**
     *
     * @param context наш контекст приложения
     * @return <code>true</code>, если alarm был запущен
     */
    public static boolean isSet(Context context) {
        Intent intent = new Intent(context, UpdateCheckerAlarmReceiver.class);
        intent.setAction(ALARM_INTENT_ACTION);
        // FLAG_NO_CREATE returns null instead of creating one, so this only looks up an existing
        // PendingIntent.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        return (alarmIntent != null);
    }

    /**
     * Выключаем периодическую проверку обновлений
     * @param context контекст приложения
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, UpdateCheckerAlarmReceiver.class);
        intent.setAction(ALARM_INTENT_ACTION);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes the scheduled alarm matching this PendingIntent.
        alarmMgr.cancel(alarmIntent);
        // Cancelled too, so isSet reports the alarm as off.
        alarmIntent.cancel();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent updateServiceIntent = new Intent(context, UpdateChecker.class);
        updateServiceIntent.setAction(UpdateChecker.UPDATE_ACTION);
        context.startService(updateServiceIntent);
    }
}
