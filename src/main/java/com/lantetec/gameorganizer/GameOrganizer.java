/*
 * Main screen that shows installed games in a grid, with a drawer for filtering by category and a
 * menu for sorting, settings, statistics and more games. On first run with an empty catalog it
 * starts a device scan. Scanners and services call back through the static instance to report
 * progress, results or failures. Most of these public callbacks post their work to a Handler made
 * in onCreate, so they can be called from other threads and still touch views on the main thread.
 * onCreate must therefore run before any of them, since it creates the handler, views and
 * listeners.
 */
package com.lantetec.gameorganizer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppDb;
import com.lantetec.gameorganizer.data.AppSorter;
import com.lantetec.gameorganizer.data.DrawerCategory;
import com.lantetec.gameorganizer.data.GameCategory;
import com.lantetec.gameorganizer.data.GlobalStat;
import com.lantetec.gameorganizer.data.Settings;
import com.lantetec.gameorganizer.services.ApkLifecycleService;
import com.lantetec.gameorganizer.services.AppActivityMonitorService;
import com.lantetec.gameorganizer.services.AppScanner;
import com.lantetec.gameorganizer.services.GameNotificationListenerService;
import com.lantetec.gameorganizer.services.UpdateChecker;
import com.lantetec.gameorganizer.services.UpdateCheckerAlarmReceiver;
import com.lantetec.gameorganizer.utils.AdsUtils;
import com.lantetec.gameorganizer.utils.AppLauncher;
import com.lantetec.gameorganizer.utils.Utils;
import com.lantetec.gameorganizer.view.AppOverviewActivity;
import com.lantetec.gameorganizer.view.GlobalStatActivity;
import com.lantetec.gameorganizer.view.SettingsActivity;
import com.lantetec.gameorganizer.view.adapters.AppSmallViewArrayAdapter;
import com.lantetec.gameorganizer.view.adapters.AppViewArrayAdapter;
import com.lantetec.gameorganizer.view.adapters.BaseAppViewArrayAdapter;
import com.lantetec.gameorganizer.view.adapters.CategoryViewArrayAdapter;
import com.lantetec.gameorganizer.view.fragments.AddAppsDialogFragment;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GameOrganizer extends AppCompatActivity {
	private static final String TAG = GameOrganizer.class.getSimpleName();

	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it updates views on that
	 * thread.
	 */
	private Handler handler;
	private volatile int appCount;
	private ListView drawerList;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle toggle;
	private GridView appList;
	private BaseAppViewArrayAdapter appViewArray;
	private View progress;
	/**
	 * Wall-clock milliseconds of the last successful launch; 0 means nothing has been launched
	 * since this activity was created.
	 */
	private long lastLaunchTime;
	/**
	 * One list instance, cleared and refilled by setCategoryList and passed to the drawer adapter.
	 */
	private List<String> activeCategories = new ArrayList<>();
	private static final long LAUNCH_TIMEOUT = 3 * 1000;

	/**
	 * Checks sources in a fixed order and returns the first that is non-null: this activity first,
	 * then each service instance. Returns null when none is alive.
	 */
	public static Context getContext() {
		//returns context of MainActivity if it exists, in other case it checks for other active services
		if (activity != null) {
			return activity;
		} else if (AppActivityMonitorService.getInstance() != null) {
			return AppActivityMonitorService.getInstance();
		} else if (ApkLifecycleService.getInstance() != null) {
			return ApkLifecycleService.getInstance();
		} else if (GameNotificationListenerService.getInstance() != null) {
			return GameNotificationListenerService.getInstance();
		} else if (UpdateChecker.getInstance() != null) {
			return UpdateChecker.getInstance();
		}
		return null;
	}

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to the instance being
	 * destroyed, so a newer instance is not cleared by an older one.
	 */
	private static GameOrganizer activity;

	public static GameOrganizer getInstance() {
		return activity;
	}

	/**
	 * Maps sort menu item ids to sorters; get returns null for any other id, which
	 * onOptionsItemSelected treats as not a sort action.
	 */
	static SparseArray<AppSorter> menuToSorter = new SparseArray<>();

	static {
		menuToSorter.put(R.id.action_sort_by_name, AppSorter.NAME_SORTER);
		menuToSorter.put(R.id.action_sort_by_lastusage, AppSorter.LAST_USAGE_SORTER);
		menuToSorter.put(R.id.action_sort_by_topusage, AppSorter.TOP_USAGE_SORTER);
		menuToSorter.put(R.id.action_sort_by_installdate, AppSorter.INSTALL_DATE_SORTER);
	}

	private AdsUtils adsUtils;
	/**
	 * Default only; selectSorter replaces it in onCreate when the saved default is 0 to 3.
	 */
	private AppSorter sorter = AppSorter.LAST_USAGE_SORTER;
	/**
	 * rnd picks an index into this array; with a single entry the pick is always index 0.
	 */
	private final String[] appsCollections = {"category/GAME"};
	private final Random rnd = new Random();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Start of the onCreate timing that is sent as an analytics timing hit below.
		long startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		appList = (GridView) findViewById(R.id.content_frame);
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.string.drawer_open, R.string.drawer_close);
		toggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerListener(toggle);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		appList.setOnItemClickListener(new AppItemClickListener());
		appList.setOnItemLongClickListener(new AppItemLongClickListener());
		// Published before services are started, so getContext returns this activity from here on.
		activity = this;
		handler = new Handler();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated block holds the progress, no-games and retry views; as the grid's empty
		// view it shows only while the adapter has no items.
		progress = inflater.inflate(R.layout.main_view_empty, root, false);
		appList.setEmptyView(progress);
		root.addView(progress);
		// When the monitor service reports no live instance, it is stopped and then started so it
		// receives a new start command.
		if (!AppActivityMonitorService.isInstanceAlive()) {
			final Intent intent = new Intent(this, AppActivityMonitorService.class);
			stopService(intent);
			startService(intent);
		}

		// Schedules the update-check alarm only when it is not already set, so repeated launches
		// do not reschedule it.
		if (!UpdateCheckerAlarmReceiver.isSet(this)) {
			UpdateCheckerAlarmReceiver.start(this);
		}

		// Must come before any setAppList call so the first list is sorted with the saved default.
		selectSorter();
		adsUtils = new AdsUtils();
		Tracker tracker = ((GameOrganizerApp) getApplication()).getTracker();
		// The label is "details" when the list view setting is 0 and "icon" otherwise, matching
		// the adapter choice in checkAndRecreateAppViewAdapter.
		tracker.send(new HitBuilders.TimingBuilder()
				.setCategory("ACTIVITY_ONCREATE")
				.setVariable("GameOrganizerActivity")
				.setLabel(Settings.getInstance().getAppListView() == 0 ? "details" : "icon")
				.setValue(System.currentTimeMillis() - startTime)
				.build());

		// If the in-memory catalog already holds apps, the lists are shown at once. Otherwise apps
		// are loaded from the database first. If the catalog is still empty after that, a
		// non-cancelable dialog is shown whose OK starts the first scan and then offers
		// notification access.
		if (AppCatalog.getInstance().getAppsInCategory("ALL") > 0) {
			setCategoryList();
			setAppList(AppCatalog.getInstance().getApps(null));
		} else {
			AppDb.getInstance().loadAllApps(this);
			if (AppCatalog.getInstance().getAppsInCategory("ALL") == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_scan_device)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AppScanner.getInstance().firstLaunchScan(GameOrganizer.this);
								enableNotificationServiceDialog(GameOrganizer.this, null);
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			Log.d(TAG, "onCreate");
		}

	}

	private void initSupersonicAds() {
		adsUtils.initSupersonicAds();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Records a launch with the rating library and shows its rating dialog when the library's
		// conditions are met.
		RateThisApp.onStart(this);
		RateThisApp.showRateDialogIfNeeded(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause and resume lifecycle events to the ad helper.
		adsUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adsUtils.onResume(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the drawer and the full app list after the activity returns from the stopped
		// state, so changes made elsewhere appear. The list is rebuilt only when the catalog is
		// non-empty.
		if (AppCatalog.getInstance().getAppsInCategory("ALL") > 0) {
			setCategoryList();
			setAppList(AppCatalog.getInstance().getApps(null));
		}
		drawerLayout.closeDrawers();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer state once the saved state has been restored.
		toggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		toggle.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The toggle consumes the home/drawer button. Other ids go to fixed actions, then to the
		// sorter map, and only then to super.
		if (!toggle.onOptionsItemSelected(item)) {
			if (item.getItemId() == R.id.action_more_games) {
				onMoreGamesAction();
			} else if (item.getItemId() == R.id.action_add) {
				showAddAppsDialog();
			} else if (item.getItemId() == R.id.action_settings) {
				startActivity(new Intent(this, SettingsActivity.class));
			} else if (item.getItemId() == R.id.action_statistics) {
				startActivity(new Intent(this, GlobalStatActivity.class));
			} else {
				AppSorter newSorter = menuToSorter.get(item.getItemId());
				if (newSorter != null) {
					sorter = newSorter;
					// Sorts the adapter's own list in place and refreshes the grid, so the chosen
					// sort lasts until the list is replaced.
					Collections.sort(appViewArray.getValues(), sorter);
					appViewArray.notifyDataSetChanged();
				} else {
					result = super.onOptionsItemSelected(item);
				}
			}
		}
		return result;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Settings are saved on every stop, not only when the activity is destroyed.
		Settings.getInstance().save();
	}

	@Override
	protected void onDestroy() {
		// Stats are committed while the activity is still a valid context, before the static
		// reference is cleared.
		GlobalStat.getInstance(this).commit(this);
		// Services no longer get this activity as their context.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	public void onNoGamesInstalled() {
		// May be called from a scanning thread; posting moves the view change to the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showNoGamesBlock();
			}
		});

	}

	private void onMoreGamesAction() {
		Tracker tracker = ((GameOrganizerApp) getApplication()).getTracker();
		// Shows a video ad when one is ready. Otherwise it opens a store collection picked from
		// appsCollections. A separate analytics event is sent for each branch.
		if (adsUtils.isAdAvailable()) {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("onMoreGamesAction_VideoAd").build());
			adsUtils.showVideo();
		} else {
			Log.d(TAG, "Ad is unavailable");
			String collection = appsCollections[rnd.nextInt(appsCollections.length)];
			tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("onMoreGamesAction_openGooglePlayCollection").build());
			AppLauncher.openGooglePlayCollection(this, collection);
		}
	}

	private void showNoGamesBlock() {
		// Uses INVISIBLE rather than GONE for the progress block, so it keeps its space in the
		// layout.
		progress.findViewById(R.id.noGamesBlock).setVisibility(View.VISIBLE);
		progress.findViewById(R.id.progressBlock).setVisibility(View.INVISIBLE);

	}

	private void hideNoGamesBlock() {
		progress.findViewById(R.id.noGamesBlock).setVisibility(View.INVISIBLE);

	}

	private void showAddAppsDialog() {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Adding to the back stack means Back pops this transaction and closes the dialog.
		ft.addToBackStack(null);

		// Create and show the dialog.
		AddAppsDialogFragment newFragment = AddAppsDialogFragment.newInstance();
		newFragment.show(ft, "dialog");
		Tracker tracker = ((GameOrganizerApp) getApplication()).getTracker();
		tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("showAddAppsDialog").build());
	}

	/**
	 * Takes a View parameter so it can serve as a view click handler; opens the store's free-games
	 * listing through ACTION_VIEW.
	 */
	public void onGotoPlayStoreClicked(View v) {
		Tracker tracker = ((GameOrganizerApp) getApplication()).getTracker();
		tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("onGotoPlayStoreClicked").build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://play.google.com/store/apps/category/GAME/collection/topselling_free"));
		startActivity(intent);
	}

	public void onDebugMenuClicked() {
		// Opens the overview screen for one fixed package name.
		Intent appDetails = new Intent(this, AppOverviewActivity.class);
		appDetails.putExtra("app_package", "com.my.irondesert");
		startActivity(appDetails);
	}

	private void selectSorter() {
		// Maps the saved value 0 to top usage, 1 to last usage, 2 to install date and 3 to name.
		// Any other value leaves the current sorter unchanged.
		switch (Settings.getInstance().getDefaultSorting()) {
			case 0:
				sorter = AppSorter.TOP_USAGE_SORTER;
				break;
			case 1:
				sorter = AppSorter.LAST_USAGE_SORTER;
				break;
			case 2:
				sorter = AppSorter.INSTALL_DATE_SORTER;
				break;
			case 3:
				sorter = AppSorter.NAME_SORTER;
				break;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void enableNotificationServiceDialog(final Activity activity, final DialogInterface.OnClickListener additionalListener) {
		// Returns without a dialog below API 18, or when this app is already a notification
		// listener. The check uses getContext() rather than the activity argument.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || Utils.isContainedInNotificationListeners(getContext())) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.dialog_enable_notification_service)
				.setCancelable(true)
				.setPositiveButton(R.string.dialog_btn_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The setting is enabled as soon as the user picks Settings, before the
						// system screen opens. The caller's extra listener then runs before that
						// screen is started for a result.
						Settings.getInstance().setNotificationsEnabled(true);
						if (additionalListener != null) {
							additionalListener.onClick(dialog, id);
						}
						Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
						activity.startActivityForResult(intent, 2222);
					}
				});
		builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, final View view, int position, long id) {
			// CATEGORY_LINK rows filter the grid. The name "ALL" maps to getApps(null), the same
			// call used for the full list elsewhere, and it also sets the title to the app name.
			// ACTIVITY_LINK rows open one of two screens, chosen by their link string.
			DrawerCategory category = ((CategoryViewArrayAdapter) drawerList.getAdapter()).getCategory(position);
			if (category.type == DrawerCategory.Type.CATEGORY_LINK) {
				drawerList.setItemChecked(position, true);
				setAppList(AppCatalog.getInstance().getApps("ALL".equals(category.name) ? null : category.name));

				drawerLayout.closeDrawer(drawerList);
				getSupportActionBar().setTitle(getResources().getString("ALL".equals(category.name) ? R.string.app_name : GameCategory.getLocalisedNameId(category.name)));
			} else if (category.type == DrawerCategory.Type.ACTIVITY_LINK) {
				if ("SettingsActivity".equals(category.link)) {
					Intent appDetails = new Intent(GameOrganizer.this, SettingsActivity.class);
					startActivity(appDetails);
				} else if ("GlobalStatActivity".equals(category.link)) {
					Intent appDetails = new Intent(GameOrganizer.this, GlobalStatActivity.class);
					startActivity(appDetails);
				}
			}
		}
	}

	/**
	 * Posts the scan counter text to the main thread; for example, count 3 of 20 shows "3 / 20".
	 */
	public void setProgress(final int count, final int of) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView progressText = (TextView) findViewById(R.id.progresText);
				progressText.setText(count + " / " + of);
			}
		});
	}

	/**
	 * Keeps only categories that have at least one app, in the order of
	 * GameCategory.categoriesList. An existing drawer adapter gets the new list, so the drawer is
	 * not rebuilt.
	 */
	public void setCategoryList() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<String> categories = new ArrayList<>();
				activeCategories.clear();
				for (String cat : GameCategory.categoriesList) {
					int appInCat = AppCatalog.getInstance().getAppsInCategory(cat);
					if (appInCat > 0) {
						activeCategories.add(cat);
					}
				}
				if (drawerList.getAdapter() != null) {
					((CategoryViewArrayAdapter) drawerList.getAdapter()).setCategories(activeCategories);
				} else {
					drawerList.setAdapter(new CategoryViewArrayAdapter(GameOrganizer.this, activeCategories));
				}
			}
		});
	}

	/**
	 * Not posted to the handler, so it runs on the caller's thread and needs appViewArray to be
	 * set already.
	 */
	public void resortAppList() {
		Collections.sort(appViewArray.getValues(), sorter);
		appViewArray.notifyDataSetChanged();
	}

	/**
	 * Refreshes the rows on the main thread without re-sorting or replacing the data.
	 */
	public void redrawAppList() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				appViewArray.notifyDataSetChanged();
			}
		});
	}

	public void notifyNoInternet() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GameOrganizer.this, R.string.dialog_check_internet, Toast.LENGTH_LONG).show();
				// The retry button appears only after a connectivity failure. It hides itself on
				// tap and restarts the first-launch scan.
				final View btn = progress.findViewById(R.id.retryButton);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						btn.setVisibility(View.INVISIBLE);
						AppScanner.getInstance().firstLaunchScan(GameOrganizer.this);
					}
				});
			}
		});
	}

	/**
	 * The given list is sorted in place on the main thread, and that same list then becomes the
	 * adapter's data.
	 */
	public void setAppList(final List<AppData> apps) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Collections.sort(apps, sorter);
				checkAndRecreateAppViewAdapter(apps);
			}
		});
	}

	/**
	 * Recreation is needed when no adapter exists yet or its type does not match the view setting:
	 * 0 needs AppViewArrayAdapter, any other value needs AppSmallViewArrayAdapter. For example,
	 * after the setting changes from 0 to 1, the next setAppList builds a small-view adapter.
	 */
	private boolean needAppViewAdapterRecreation() {
		return appViewArray == null ||  (Settings.getInstance().getAppListView() == 0
				? !(appViewArray instanceof AppViewArrayAdapter) : !(appViewArray instanceof AppSmallViewArrayAdapter));
	}

	private void checkAndRecreateAppViewAdapter(List<AppData> apps) {
		if (needAppViewAdapterRecreation()) {
			if (Settings.getInstance().getAppListView() == 0) {
				appViewArray = new AppViewArrayAdapter(GameOrganizer.this, apps);
				// The column width is changed together with the adapter, so cells fit the detailed
				// or icon layout.
				appList.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.app_grid_details_column_width));
			} else {
				appViewArray = new AppSmallViewArrayAdapter(GameOrganizer.this, apps);
				appList.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.app_grid_icons_column_width));
			}
			appList.setAdapter(appViewArray);
		} else {
			appViewArray.replaceValues(apps);
		}
	}

	private class AppItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The grid position is used directly as an index into the adapter's current list.
			AppData app = appViewArray.getValues().get(position);
			// A tap launches the app only when it has no update flag, no notifications and
			// tap-to-start is on. An app with 2 notifications therefore opens its details instead.
			if (!app.isUpdated && app.notifications == 0 && Settings.getInstance().isTapForAppStart()) {
				launchApp(app);
			} else {
				viewAppDetails(app.apkPackage);
			}
		}
	}

	private class AppItemLongClickListener implements ListView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
			openPopupMenu(i, view);
			// Returning true consumes the long press, so the normal item click does not fire as
			// well.
			return true;
		}
	}

	private void launchApp(AppData app) {
		Tracker tracker = ((GameOrganizerApp) getApplication()).getTracker();
		// The event is sent before the timeout check, so ignored repeat taps are still counted.
		tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("launchApp").build());

		long now = System.currentTimeMillis();
		// Ignores launches within 3 seconds of the last successful one. With the last launch at
		// 10000 ms, a tap at 12500 ms (difference 2500) is ignored and one at 13000 ms proceeds.
		if (lastLaunchTime > 0 && now - lastLaunchTime < LAUNCH_TIMEOUT) {
			return;
		}
		if (AppLauncher.launchApp(app, this)) {
			// The timestamp is updated only when the launcher reports success, and the list is
			// then re-sorted with the current sorter.
			lastLaunchTime = now;
			resortAppList();
		}
	}

	private void viewAppDetails(String appPackageName) {
		Intent appDetails = new Intent(this, AppOverviewActivity.class);
		appDetails.putExtra("app_package", appPackageName);
		startActivity(appDetails);
	}

	PopupMenu popup;

	private void openPopupMenu(int position, View targetView) {
		// The app is captured when the popup opens, so the menu actions act on that app even if
		// the list changes later.
		final AppData app = appViewArray.getValues().get(position);
		final String appPackageName = app.apkPackage;
		popup = new PopupMenu(this, targetView);
		MenuInflater menuInflater = popup.getMenuInflater();
		menuInflater.inflate(R.menu.app_popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_launch:
						launchApp(app);
						return true;
					case R.id.action_show_details:
						viewAppDetails(appPackageName);
						return true;
					case R.id.action_show_play_store:
						AppLauncher.showInGooglePlay(GameOrganizer.this, app);
						return true;
					case R.id.action_remove:
						// Asks the catalog to hide the app. The uninstall below is different: it
						// opens the system uninstall prompt for the package.
						AppCatalog.getInstance().hideApp(appPackageName, false, GameOrganizer.this);
						return true;
					case R.id.action_delete:
						// A package: URI with ACTION_DELETE asks the system to uninstall that
						// package after user confirmation.
						Uri packageURI = Uri.parse("package:" + appPackageName);
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
						startActivity(uninstallIntent);
						return true;
					default:
						return false;
				}
			}
		});
		popup.show();
	}
}
