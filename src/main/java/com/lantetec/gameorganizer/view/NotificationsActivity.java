/*
 * Shows the stored notifications for one app, selected by the same package extra that
 * `AppOverviewActivity` uses. It passes the package to a `NotificationsFragment` through its
 * arguments and adds the fragment to the container. The menu offers play, and a confirmed
 * clear-all that deletes the notifications, zeroes the app's counter, saves it and closes the
 * screen.
 */
package com.lantetec.gameorganizer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantetec.gameorganizer.GameOrganizerApp;
import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppNotification;
import com.lantetec.gameorganizer.utils.AppLauncher;
import com.lantetec.gameorganizer.view.fragments.NotificationsFragment;

public class NotificationsActivity extends FragmentActivity {
	private static final String TAG = NotificationsActivity.class.getSimpleName();


	AppData appData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		long startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		
		String packageName = getIntent().getStringExtra(AppOverviewActivity.APP_ID_EXTRA);
		// A missing package finishes the activity before the app is looked up, so `appData` stays
		// null.
		if(packageName==null) {
			finish();
		} else {
			
			appData = AppCatalog.getInstance().getApp(packageName);
			setTitle(appData.name);

			setContentView(R.layout.notifications);
			NotificationsFragment fragment = new NotificationsFragment();
			Bundle bundle = new Bundle();
			// The fragment receives the package under the same key and reads it from its arguments
			// rather than from this activity.
			bundle.putString(AppOverviewActivity.APP_ID_EXTRA, packageName);
			fragment.setArguments(bundle);

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.notifications_container , fragment);
			fragmentTransaction.commit();
			
			Tracker tracker = ((GameOrganizerApp)getApplication()).getTracker();
			tracker.send(new HitBuilders.TimingBuilder()
			.setCategory("ACTIVITY_ONCREATE")
			.setVariable("NotificationsActivity")
			.setValue(System.currentTimeMillis()-startTime )
			.build());
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notifications_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so the handled actions report the click as consumed, while the default
		// branch takes the superclass result.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_play:
			AppLauncher.launchApp(appData, this);
			break;
		case R.id.action_clear_all:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_clear_notifications)
			.setCancelable(true)
			.setPositiveButton(R.string.action_clear, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					AppNotification.deleteForPackage(appData.apkPackage, NotificationsActivity.this);
					appData.notifications = 0;
					appData.commit(NotificationsActivity.this);
					// The screen closes after clearing, because it has nothing left to show.
					finish();
				}
			});
			builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//do nothing
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
