/*
 * Compact list adapter that draws each app as a name, an icon, a new-or-updated badge and a
 * notification count. Rows are recycled through a ViewHolder kept in the view tag. A recycled row
 * still holds the previous app's state, so getView sets the content or visibility of each view on
 * every call.
 */
package com.lantetec.gameorganizer.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppData;

import java.util.List;

public class AppSmallViewArrayAdapter extends BaseAppViewArrayAdapter
{
    static class ViewHolder {
        public TextView textViewName;
        public ImageView imageView;
        public ImageView newBadge;
        public TextView notificationsCount;
    }

    public AppSmallViewArrayAdapter(Context context, List<AppData> values) {
        super(context, R.layout.app_list_item_small, values);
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
            rowView = inflater.inflate(R.layout.app_list_item_small, parent, false);
            holder = new ViewHolder();
            holder.textViewName = (TextView) rowView.findViewById(R.id.label);
            holder.imageView = (ImageView) rowView.findViewById(R.id.icon);
            holder.newBadge = (ImageView) rowView.findViewById(R.id.appNewBadge);
            holder.notificationsCount = (TextView) rowView.findViewById(R.id.notificationCount);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        AppData app = values.get(position);

        holder.textViewName.setText(app.name);
        holder.imageView.setImageDrawable(app.icon);

        // isNew is checked first, so an app that is both new and updated shows only the new badge.
        // An app that is only updated shows the up badge, and any other app hides the badge.
        if (app.isNew) {
            holder.newBadge.setVisibility(View.VISIBLE);
            holder.newBadge.setImageResource(R.drawable.new_badge);
        } else if (app.isUpdated) {
            holder.newBadge.setVisibility(View.VISIBLE);
            holder.newBadge.setImageResource(R.drawable.up_badge);
        } else {
            holder.newBadge.setVisibility(View.INVISIBLE);
        }

        // Only positive counts are shown, for example 3 becomes the text "3". Zero or less hides
        // the count but keeps its space.
        if (app.notifications > 0) {
            holder.notificationsCount.setText("" + app.notifications);
            holder.notificationsCount.setVisibility(View.VISIBLE);
        } else {
            holder.notificationsCount.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
