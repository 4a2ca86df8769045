/*
 * Shows one app's statistics in a grid backed by AppStatViewArrayAdapter and responds to taps on
 * two cells. onCreateView resolves the app from the "app_package" argument and builds the adapter
 * with a Handler. While its view exists, the fragment publishes itself in the static instance
 * field so that other code can call notifyDataChanged to redraw the grid. onDestroyView clears
 * that field.
 */
package com.lantetec.gameorganizer.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantetec.gameorganizer.GameOrganizerApp;
import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.utils.AppLauncher;
import com.lantetec.gameorganizer.view.adapters.AppStatViewArrayAdapter;

import java.text.DateFormat;

public class AppStatFragmentNew extends Fragment {
	private AppData appData;
	private final DateFormat df = DateFormat.getDateInstance();

	/**
	 * Set only after the adapter exists and cleared in onDestroyView. Callers check it for null
	 * before calling notifyDataChanged.
	 */
	public static AppStatFragmentNew instance;
	private Handler handler;
	AppStatViewArrayAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// inflate the fragment view
		Bundle args = getArguments();
		View rootView = inflater.inflate(R.layout.app_stat_new_fragment, container
				, false);
		// get ui elements to work with
		String appPackage = args.getString("app_package");

		if (appPackage != null) {
			appData = AppCatalog.getInstance().getApp(appPackage);
			// The Handler is bound to the thread running onCreateView and is given to the adapter.
			handler = new Handler();

			adapter = new AppStatViewArrayAdapter(container.getContext(), appData, handler);
			GridView statList = (GridView)rootView.findViewById(R.id.app_stat_list);
			statList.setAdapter(adapter);
			final Tracker tracker  = ((GameOrganizerApp) getActivity().getApplication()).getTracker();
			statList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Grid positions are compared with Stat ordinals, so the cells must stay in
					// enum order. The version cell opens Google Play only when an update exists.
					// The size cell opens the system app settings. Each tap logs an analytics
					// event first.
					if(i == AppStatViewArrayAdapter.Stat.VERSION.ordinal()){
						if(appData.hasUpdate()){
							tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("showInGooglePlay_2")
							.build());
							AppLauncher.showInGooglePlay(container.getContext(), appData);
						}
					}else if(i == AppStatViewArrayAdapter.Stat.SIZE_ON_DISK.ordinal()){
						tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action")
						.setAction("showAppSettings")
						.build());
						AppLauncher.showAppSettings(container.getContext(), appData.apkPackage);
					}
				}
			});
			// Published last, so instance never points at a fragment whose adapter is unset.
			instance = this;
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		instance = null;
	}
	
	public void notifyDataChanged(){
		adapter.notifyDataSetChanged();
	}
}
