/*
 * Lists the notifications of one app. onCreateView takes the package from the "app_package"
 * argument and loads that package's AppNotification list using the activity as context. It then
 * binds the list to the ListView through NotificationViewArrayAdapter.
 */
package com.lantetec.gameorganizer.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.data.AppNotification;
import com.lantetec.gameorganizer.view.adapters.NotificationViewArrayAdapter;

import java.util.List;

public class NotificationsFragment extends Fragment {
	AppData appData;
	NotificationViewArrayAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the fragment view
		Bundle args = getArguments();
		View rootView = inflater.inflate(R.layout.notifications_fragment, container, false);
		// get ui elements to work with
		String appPackage = args.getString("app_package");

		// If the package is missing, the empty list layout is returned without an adapter. The
		// arguments bundle itself must exist.
		if (appPackage != null) {
			appData = AppCatalog.getInstance().getApp(appPackage);
			List<AppNotification> notifications = AppNotification.getForPackage(appPackage, getActivity());
			// The adapter is given the notification list directly, so the rows follow the order
			// that getForPackage returns.
			adapter = new NotificationViewArrayAdapter(getActivity(), notifications);
			ListView notificationList = (ListView)rootView.findViewById(R.id.notifications_list);
			notificationList.setAdapter(adapter);
		}
		return rootView;
	}
}
