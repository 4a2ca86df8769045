/*
 * Lists notifications with a title, a text and a timestamp. getView reuses rows through a
 * ViewHolder kept in the view tag and takes each item from the ArrayAdapter with getItem. It shows
 * a short date or a short time depending on how old the notification is.
 */
package com.lantetec.gameorganizer.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppNotification;

import java.text.DateFormat;
import java.util.List;

public class NotificationViewArrayAdapter extends ArrayAdapter<AppNotification> {
	LayoutInflater inflater;
	/**
	 * Both formats use the SHORT style of the default locale.
	 */
	DateFormat dfTime = DateFormat.getTimeInstance(DateFormat.SHORT);
	DateFormat dfDate = DateFormat.getDateInstance(DateFormat.SHORT);
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000. This fits in an int, so the
	 * multiplication does not overflow before it widens to long.
	 */
	private static final long DATE_TO_TIME_THRESHOLD = 24 * 60 * 60 * 1000;

	static class ViewHolder {
		public TextView date;
		public TextView notificationTitle;
		public TextView notificationText;
	}

	public NotificationViewArrayAdapter(Context context, List<AppNotification> objects) {
		super(context, R.layout.notification_element, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.notification_element, parent, false);
			// configure view holder
			holder = new ViewHolder();
			holder.notificationTitle = (TextView) rowView.findViewById(R.id.notificationTitle);
			holder.notificationText = (TextView) rowView.findViewById(R.id.notificationText);
			holder.date = (TextView) rowView.findViewById(R.id.notificationDate);
			rowView.setTag(holder);
		}
		else {
			holder = (ViewHolder) rowView.getTag();
		}

		AppNotification notification = getItem(position);
		holder.notificationTitle.setText(notification.title);
		holder.notificationText.setText(notification.text);
		// A notification older than a day shows its date, and a newer one shows its time. For
		// example, 30 hours ago shows a date and 2 hours ago shows a time. Because the comparison
		// is strict, one exactly 24 hours old still shows its time.
		if (notification.date.getTime() < System.currentTimeMillis() - DATE_TO_TIME_THRESHOLD)
			holder.date.setText(dfDate.format(notification.date));
		else
			holder.date.setText(dfTime.format(notification.date));

		return rowView;
	}
}
