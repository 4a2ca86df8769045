/*
 * Shows each global statistic as a row with an icon, a name and a value. getView reuses rows
 * through a ViewHolder kept in the view tag. It picks the icon with getIconForStat and the text
 * with getFormattedValue. The value is read from the GlobalStat singleton each time a row is
 * drawn, so calling notifyDataSetChanged shows new numbers without rebuilding the list.
 */
package com.lantetec.gameorganizer.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.GlobalStat;
import com.lantetec.gameorganizer.data.GlobalStat.Stat;
import com.lantetec.gameorganizer.utils.DateFormatter;

import java.util.List;

public class GlobalStatViewArrayAdapter extends ArrayAdapter<Stat> {
	List<Stat> objects;
	LayoutInflater inflater;

	static class ViewHolder {
		public ImageView icon;
		public TextView value;
		public TextView name;
	}

	public GlobalStatViewArrayAdapter(Context context, List<Stat> objects) {
		super(context, R.layout.global_stat_element, objects);
		this.objects = objects;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		ViewHolder holder = null;

		// Only a newly inflated row looks up its child views. A recycled row gets the holder from
		// its tag.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.global_stat_element, parent, false);
			// configure view holder
			holder = new ViewHolder();
			holder.icon = (ImageView) rowView.findViewById(R.id.statIcon);
			holder.name = (TextView) rowView.findViewById(R.id.statName);
			holder.value = (TextView) rowView.findViewById(R.id.statValue);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Rows are indexed in the list passed to the constructor, so the row order follows that
		// list.
		Stat data = objects.get(position);
		holder.value.setText(getFormattedValue(data, getContext()));
		holder.name.setText(data.localizedName);
		holder.icon.setImageResource(getIconForStat(data));

		return rowView;
	}

	/**
	 * Any Stat without a case here falls through to the platform's info icon.
	 */
	private int getIconForStat(Stat stat) {
		switch (stat) {
		case TIME_PLAYED_TOTAL:
			return R.drawable.ic_schedule;

		case APPS_INSTALLED_TOTAL:
			return R.drawable.ic_shop;

		case APPS_UNINSTALLED_TOTAL:
			return R.drawable.ic_delete;

		case APPS_LAUNCHED_TOTAL:
			return R.drawable.ic_play_arrow;

		case DAYS_PLAYED_MAX:
			return R.drawable.ic_today;

		case APPS_PER_DAY_MAX:
			return R.drawable.ic_fast_forward;

		case TIME_PER_DAY_MAX:
			return R.drawable.ic_alarm;

		default:
			break;
		}

		return android.R.drawable.ic_dialog_info;
	}

	/**
	 * The two time-based stats go through DateFormatter.formatMillis. All others are shown as
	 * plain numbers, so a count of 12 is shown as "12".
	 */
	private String getFormattedValue(Stat stat, Context context) {
		long value = GlobalStat.getInstance(context).getValue(stat);

		if (stat.equals(Stat.TIME_PLAYED_TOTAL) || stat.equals(Stat.TIME_PER_DAY_MAX)) {
			return DateFormatter.formatMillis(getContext(), value);
		}
		return value + "";
	}
}
