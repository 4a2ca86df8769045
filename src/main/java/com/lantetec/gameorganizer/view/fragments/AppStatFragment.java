/*
 * Shows fixed statistics for one app: total time played, last use, session count and install date.
 * onCreateView reads the package from the "app_package" argument, looks up its AppData in
 * AppCatalog and fills four text views with formatted values.
 */
package com.lantetec.gameorganizer.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.utils.DateFormatter;

import java.text.DateFormat;

public class AppStatFragment extends Fragment{
	private AppData appData;
	private final DateFormat df = DateFormat.getDateInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate the fragment view
		Bundle args = getArguments();
		View rootView = inflater.inflate(R.layout.app_stat_fragment, container
				, false);
		// get ui elements to work with
		String appPackage = args.getString("app_package");

		// The fragment needs an arguments bundle. If the bundle has no "app_package" entry, the
		// layout is returned with its default texts.
		if (appPackage != null) {
			appData = AppCatalog.getInstance().getApp(appPackage);
			TextView totalPlayed = (TextView) rootView.findViewById(R.id.totalPlayed);
			// Total play time is formatted as a duration by formatMillis. The last use time is
			// formatted by formatLastUsage.
			totalPlayed.setText(DateFormatter.formatMillis(inflater.getContext(), appData.totalPlayed));
			TextView lastPlayed = (TextView) rootView.findViewById(R.id.lastPlay);
			lastPlayed.setText(DateFormatter.formatLastUsage(inflater.getContext(), appData.getLastUsage()));					
			TextView totalSessions = (TextView) rootView.findViewById(R.id.totalSessions);
			totalSessions.setText(appData.totalSessions + "");					
			TextView installDate = (TextView) rootView.findViewById(R.id.installDate);
			// The install date uses the default locale's date style from getDateInstance.
			installDate.setText(df.format(appData.installDate));		
		}
		return rootView;
	}
}
