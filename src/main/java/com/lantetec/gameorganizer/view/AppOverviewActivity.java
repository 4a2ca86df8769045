/*
 * Detail screen for one installed app, selected by the package-name extra and looked up in the
 * shared `AppCatalog`. It shows a one-time what's-new dialog after an update, then pages through
 * tabs supplied by `AppOverviewTabAdapter`. The toolbar actions open the store page, uninstall,
 * launch or clear notifications. Each action refreshes the tabs where needed and reports an
 * analytics event. On restart it refreshes the tab adapter and the stat fragment so that data
 * changed elsewhere appears.
 */
package com.lantetec.gameorganizer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantetec.gameorganizer.GameOrganizerApp;
import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppNotification;
import com.lantetec.gameorganizer.utils.AppLauncher;
import com.lantetec.gameorganizer.view.adapters.AppOverviewTabAdapter;
import com.lantetec.gameorganizer.view.fragments.AppStatFragmentNew;

public class AppOverviewActivity extends AppCompatActivity {

	private static final String TAG = AppOverviewActivity.class.getSimpleName();

	/**
	 * Intent extra key holding the package name. `NotificationsActivity` reads the same key.
	 */
	public static final String APP_ID_EXTRA = "app_package";

	AppData appData;
	AppOverviewTabAdapter tabAdapter;
	ViewPager viewPager;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		long startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

		String packageName = getIntent().getStringExtra(APP_ID_EXTRA);
		// Without a package the activity finishes before any view, adapter or analytics setup.
		// Later callbacks that touch `tabAdapter` rely on this branch having run.
		if(packageName==null) {
			finish();
		} else {
			appData = AppCatalog.getInstance().getApp(packageName);

			setContentView(R.layout.app_overview);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle(appData.name);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// The updated flag is cleared and saved before the dialog is built, so the what's-new
			// text is shown only on the first visit after an update. An empty or null text clears
			// the flag without any dialog.
			if(appData.isUpdated){
				appData.isUpdated = false;
				appData.commit(this);
				if(appData.whatsNew!=null && !appData.whatsNew.equals("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.label_whats_new)
					.setMessage(appData.whatsNew);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}

			tabAdapter = new AppOverviewTabAdapter(this, appData, getSupportFragmentManager());

			viewPager = (ViewPager) findViewById(R.id.app_overview_pager);
			viewPager.setAdapter(tabAdapter);
			// Opens on the second page when the app has pending notifications.
			if(appData.notifications >0){
				viewPager.setCurrentItem(1);
			}

			// Reports how long `onCreate` took, in milliseconds, as a timing hit.
			Tracker tracker = ((GameOrganizerApp)getApplication()).getTracker();
			tracker.send(new HitBuilders.TimingBuilder()
			.setCategory("ACTIVITY_ONCREATE")
			.setVariable("AppOverviewActivity")
			.setValue(System.currentTimeMillis()-startTime )
			.build());
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the screen, for example after playing the app, redraws the tabs. The static
		// stat fragment instance is refreshed too when one exists.
		tabAdapter.notifyDataSetChanged();
		if(AppStatFragmentNew.instance!=null) {
			AppStatFragmentNew.instance.notifyDataChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.appdetails_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		Tracker tracker = ((GameOrganizerApp)getApplication()).getTracker();
		switch (item.getItemId()) {
			case R.id.action_show_play_store:
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action")
						.setAction("action_show_play_store")
						.build());
				AppLauncher.showInGooglePlay(this, appData);
				result = true;
				break;
			case R.id.action_delete:
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action")
						.setAction("action_delete")
						.build());
				// Hands the package URI to the system uninstall flow. The result of that flow is
				// not handled here.
				Uri packageURI = Uri.parse("package:" + appData.apkPackage);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				startActivity(uninstallIntent);
				result = true;
				break;
			case R.id.action_play:
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action")
						.setAction("action_play")
						.build());
				AppLauncher.launchApp(appData, this);
				// Tabs are redrawn right after launching, so the updated session count and last
				// usage show immediately when the launch succeeded.
				tabAdapter.notifyDataSetChanged();
				result = true;
				break;
			case R.id.action_clear_notifications:
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action")
						.setAction("action_clear_notifications")
						.build());
				onClearNotificationsButtonClick(null);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * The View parameter lets this be wired as a layout click handler. The menu path passes null,
	 * which the method never reads.
	 */
	public void onClearNotificationsButtonClick(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_clear_notifications)
		.setCancelable(true)
		.setPositiveButton(R.string.action_clear, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Deletes the stored notifications, zeroes the counter on the app record and saves
				// it. It then redraws the tabs and returns to the first page.
				AppNotification.deleteForPackage(appData.apkPackage, AppOverviewActivity.this);
				appData.notifications = 0;
				appData.commit(AppOverviewActivity.this);
				tabAdapter.notifyDataSetChanged();
				viewPager.setCurrentItem(0);
			}
		});
		builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//do nothing
			}
		});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

}
