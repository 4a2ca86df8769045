/*
 * Lists fixed statistics rows for one app, one row per Stat constant in declaration order, each
 * with an icon, a label and a formatted value. Most values are read at once from AppData. Disk
 * size is looked up asynchronously through PackageManagerStats; the result is posted through the
 * supplied Handler and written only if the row's value view still shows the size stat. The VERSION
 * row switches to another icon and label when the app has an update.
 */
package com.lantetec.gameorganizer.view.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.services.PackageManagerStats;
import com.lantetec.gameorganizer.utils.DateFormatter;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

public class AppStatViewArrayAdapter extends ArrayAdapter<AppStatViewArrayAdapter.Stat>
{
    private final List<Stat> objects;
    private final LayoutInflater inflater;
    /**
     * Default-locale date format, used for the install date.
     */
    private final DateFormat df = DateFormat.getDateInstance();
    private final AppData app;
    /**
     * The size lookup's result is posted through this handler before the TextView is changed, so
     * the update runs on the handler's thread.
     */
    private final Handler handler;

    static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView value;
    }

    /**
     * Each constant pairs a label string with an icon. The adapter is built from values(), so
     * declaration order is row order.
     */
    public static enum Stat {
        TOTAL_PLAYED(R.string.label_played_time, R.drawable.ic_schedule),
        LAST_PLAYED(R.string.label_last_played_no_param, R.drawable.ic_restore),
        TOTAL_SESSIONS(R.string.label_launches, R.drawable.ic_play_arrow),
        INSTALL_DATE(R.string.label_installed, R.drawable.ic_today),
        VERSION(R.string.label_version, R.drawable.ic_info),
        SIZE_ON_DISK(R.string.label_size_on_disk, R.drawable.ic_sd_storage);

        public final int nameId;
        public final int iconId;

        Stat(int nameId, int iconId) {
            this.nameId = nameId;
            this.iconId = iconId;
        }
    }

    public AppStatViewArrayAdapter(Context context, AppData app, Handler handler) {
        super(context, R.layout.global_stat_element, Arrays.asList(Stat.values()));

        // values() returns a new array on each call, but this list and the one given to super hold
        // the same constants in the same order, so positions match.
        this.objects = Arrays.asList(Stat.values());
        this.app = app;
        this.handler = handler;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder holder;
        // A null convertView means a new row is inflated and its views cached in a holder;
        // otherwise the holder in the tag is reused.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.app_stat_element, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.statIcon);
            holder.name = (TextView) rowView.findViewById(R.id.statName);
            holder.value = (TextView) rowView.findViewById(R.id.statValue);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final Stat stat = objects.get(position);

        // The value is set first. When VERSION has a pending update only the icon and label
        // change, and the value still shows the installed version string.
        setFormattedValue(holder.value, stat);

        if (stat == Stat.VERSION &&
                app.hasUpdate()) {
            holder.icon.setImageResource(R.drawable.ic_info_orange);
            holder.name.setText(R.string.label_has_new_update);
        } else {
            holder.icon.setImageResource(stat.iconId);
            holder.name.setText(stat.nameId);
        }

        return rowView;
    }

    /**
     * Writes the value text and its size for one stat: 24sp for sessions and played time, 16sp for
     * the install date and 18sp for the others.
     */
    private void setFormattedValue(final TextView value, Stat stat) {
        // Tells the size lookup below whether the row still shows the size.
        value.setTag(stat);
        switch (stat) {
            case TOTAL_SESSIONS:
                value.setText(Long.toString(app.totalSessions));
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                break;
            case TOTAL_PLAYED:
                value.setText(DateFormatter.formatMillis(inflater.getContext(), app.totalPlayed));
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                break;
            case INSTALL_DATE:
                value.setText(df.format(app.installDate));
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case LAST_PLAYED:
                value.setText(DateFormatter.formatLastUsage(inflater.getContext(), app.getLastUsage()));
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case VERSION:
                value.setText(app.version);
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case SIZE_ON_DISK:
                // Placeholder until the lookup returns. onError does nothing, so "..." stays if
                // the lookup fails.
                value.setText("...");
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // A new lookup starts every time this row is bound, including each rebind of a
                // recycled view.
                PackageManagerStats.lookupPackageSize(inflater.getContext(), app.apkPackage, new PackageManagerStats.PackageSizeLookupListener() {
                    @Override
                    public void onSuccess(final PackageManagerStats.SizeInfo info) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // By the time the lookup returns, the recycled view may have been
                                // rebound to another stat, for example VERSION. Its tag then
                                // differs, so the stale size is dropped instead of overwriting
                                // that value.
                                if (value.getTag() == Stat.SIZE_ON_DISK) {
                                    value.setText(DateFormatter.formatFileSize(info.total()));
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
        }
    }

}
