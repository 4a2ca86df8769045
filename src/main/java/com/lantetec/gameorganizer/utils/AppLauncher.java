/*
 * Starts other installed apps and records launch statistics. The `launchApp(AppData, Context)`
 * overload wraps the package-name overload and records stats only when the start succeeded.
 * `trackLaunchStat` updates and saves the app's own counters, then the global counters in
 * `GlobalStat`. The remaining methods open Play Store pages or the system app settings, each first
 * trying one intent and falling back to a second if no activity can handle the first.
 */
package com.lantetec.gameorganizer.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.GlobalStat;
import com.lantetec.gameorganizer.services.AppActivityMonitorService;

import java.util.Date;

public class AppLauncher {


	/**
	 * Stats are recorded only when the launch returned true, so a failed start leaves `lastUsage`,
	 * the session counts and the global totals unchanged.
	 */
	public static boolean launchApp(AppData app, Context ctx){
		boolean launched = launchApp(app.apkPackage, ctx);

		if(launched){
			trackLaunchStat(app, ctx);
		}
		return launched;
	}

	/**
	 * Returns false without any message when ctx is null. Any exception while resolving or
	 * starting the app, or while binding the monitor service, lands in the catch, shows the
	 * not-found toast and leaves the result false.
	 */
	public static boolean launchApp(String apk, Context ctx){
		boolean launched = false;
		if(ctx!=null){
			try {
				Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(apk);
				ctx.startActivity(launch);

				// The package and a "launch_app" action travel to `AppActivityMonitorService` as
				// extras on the bind intent.
				Intent serviceLaunch = new Intent(ctx, AppActivityMonitorService.class);
				serviceLaunch.putExtra("package", apk);
				serviceLaunch.putExtra("action", "launch_app");
				ServiceConnection sc = new ServiceConnection(){
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}

				};
				// `BIND_AUTO_CREATE` creates the service if it is not running. The connection
				// callbacks are empty, and the binding is released on the next line.
				ctx.bindService(serviceLaunch, sc, Context.BIND_AUTO_CREATE);
				ctx.unbindService(sc);
				launched = true;
			} catch (Exception e) {
				Toast.makeText(ctx, R.string.dialog_not_found, Toast.LENGTH_SHORT).show();
			}
		}
		return launched;
	}

	/**
	 * Changes the passed `AppData` in place and saves it with `commit` before touching global
	 * stats. Every launch counts as a fixed 5000 ms of play: an app launched three times gains
	 * 15000 in `totalPlayed`, and the global time totals grow by the same amount. The launch also
	 * clears the new and updated flags.
	 */
	public static void trackLaunchStat(AppData app, Context ctx) {
		app.lastUsage = new Date();
		app.totalSessions++;
		app.totalPlayed += 5000;
		app.isNew = false;
		app.isUpdated = false;
		app.commit(ctx);

		GlobalStat.getInstance(ctx).addValue(GlobalStat.Stat.APPS_LAUNCHED_TOTAL, 1);
		GlobalStat.getInstance(ctx).addValue(GlobalStat.Stat.DAYS_PLAYED_CURRENT, 1);
		GlobalStat.getInstance(ctx).addValue(GlobalStat.Stat.APPS_PER_DAY_CURRENT, 1);
		GlobalStat.getInstance(ctx).addValue(GlobalStat.Stat.TIME_PER_DAY_CURRENT, 5000);
		GlobalStat.getInstance(ctx).addValue(GlobalStat.Stat.TIME_PLAYED_TOTAL, 5000);
	}

	/**
	 * Side-store apps get a toast instead of a store page, because they have no Play listing.
	 */
	public static void showInGooglePlay(Context ctx, AppData app){
		if(app.isFromSideStore()){
			Toast.makeText(ctx, R.string.not_on_play_store, Toast.LENGTH_SHORT).show();
		} else {
			showInGooglePlay(ctx, app.apkPackage);
		}
	}

	/**
	 * The market scheme opens the Play Store app. If no activity handles it, the same collection
	 * path is opened as a web URL.
	 */
	public static void openGooglePlayCollection(Context ctx, String collection){
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://apps/"+collection)));
		} catch (ActivityNotFoundException e1) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/"+
							collection)));
		}
	}

	public static void showInGooglePlay(Context ctx, String packageName){
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
		} catch (ActivityNotFoundException e1) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="+
							packageName)));
		}
	}

	/**
	 * Falls back to the general list of applications when the per-package details screen cannot be
	 * resolved.
	 */
	public static void showAppSettings(Context ctx, String packageName){
		Intent intent = null;
		try {
			intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			ctx.startActivity(intent);
		}
	}

}
