/*
 * Card-style list adapter that shows each app's name, last-played text, rating, icon, status
 * label, notification count and an overflow menu. Each bind derives one AppStatus from the app's
 * flags and shows either the rating or the status label in the same place, never both. Rows are
 * recycled through a ViewHolder kept in the view tag, so all per-app content, visibility and the
 * overflow click listener are set again on every call.
 */
package com.lantetec.gameorganizer.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.utils.DateFormatter;
import com.lantetec.gameorganizer.view.OnAppOverflowSelectionListener;

import java.util.List;

public class AppViewArrayAdapter extends BaseAppViewArrayAdapter
{
    static class ViewHolder
    {
        public TextView textViewName;
        public TextView textViewTime;
        public ImageView imageView;
        public RatingBar rating;
        public ImageView overflowView;
        public TextView notificationsCount;

        public TextView status;
    }

    /**
     * Each status carries a string resource for its label. NORMAL holds 0, and its label is never
     * looked up because the NORMAL branch shows the rating instead.
     */
    enum AppStatus
    {
        NORMAL(0),
        NEW(R.string.label_new),
        UPDATED(R.string.label_update),
        HAS_UPDATE(R.string.label_has_new_update);

        private final int resId;

        AppStatus(int resId) {
            this.resId = resId;
        }
    }

    public AppViewArrayAdapter(Context context, List<AppData> values) {
        super(context, R.layout.app_list_item_card_new, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        final ViewHolder holder;
        // Inflates a row and caches its child views only when there is no recycled view; otherwise
        // reuses the cached holder.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.app_list_item_card_new, parent, false);
            holder = new ViewHolder();
            holder.textViewName = (TextView) rowView.findViewById(R.id.label);
            holder.textViewTime = (TextView) rowView.findViewById(R.id.label_time);
            holder.imageView = (ImageView) rowView.findViewById(R.id.icon);
            holder.rating = (RatingBar) rowView.findViewById(R.id.ratingBar);
            holder.overflowView = (ImageView) rowView.findViewById(R.id.app_overflow);
            holder.notificationsCount = (TextView) rowView.findViewById(R.id.notificationCount);
            holder.status = (TextView) rowView.findViewById(R.id.label_status);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        AppData app = values.get(position);
        holder.textViewName.setText(app.name);
        // The last usage is formatted first, then placed into the label_last_played format string.
        holder.textViewTime.setText(context.getResources().getString(R.string.label_last_played,
            DateFormatter.formatLastUsage(getContext(), app.getLastUsage())));
        holder.rating.setRating(app.stars);
        holder.imageView.setImageDrawable(app.icon);
        // A new listener bound to this app is set on every bind, so a recycled row's menu acts on
        // the app it now shows rather than the one it showed before.
        holder.overflowView.setOnClickListener(
                new OnAppOverflowSelectionListener(context, app));

        // Precedence is new, then updated, then has-update. For example, an app that is both
        // updated and has an update shows UPDATED.
        AppStatus status = AppStatus.NORMAL;
        if (app.isNew)
            status = AppStatus.NEW;
        else if (app.isUpdated)
            status = AppStatus.UPDATED;
        else if (app.hasUpdate())
            status = AppStatus.HAS_UPDATE;

        // The rating and the status label share one spot. INVISIBLE keeps the hidden one's space
        // so the card layout stays the same.
        if (status == AppStatus.NORMAL) {
            holder.rating.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.INVISIBLE);
        } else {
            holder.status.setText(context.getResources().getString(status.resId));
            holder.rating.setVisibility(View.INVISIBLE);
            holder.status.setVisibility(View.VISIBLE);
        }

        // Only positive counts are shown, for example 2 becomes "2"; otherwise the count view is
        // hidden.
        if (app.notifications > 0) {
            holder.notificationsCount.setText("" + app.notifications);
            holder.notificationsCount.setVisibility(View.VISIBLE);
        } else {
            holder.notificationsCount.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
