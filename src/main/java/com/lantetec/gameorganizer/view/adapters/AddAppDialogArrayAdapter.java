/*
 * List adapter for the add-app dialog that shows each app's name and icon with a selection marker.
 * Selection is tracked by package name in the public SelectionData. Rows are recycled through a
 * ViewHolder kept in the view tag. Each getView sets the marker from the current selection, so a
 * row redrawn after swapApp reflects the toggle.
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

import java.util.ArrayList;
import java.util.List;

public class AddAppDialogArrayAdapter extends BaseAppViewArrayAdapter
{
    public SelectionData selection = new SelectionData();

    /**
     * Holds the selection as a list of package names. swapApp toggles membership: it adds a
     * package when absent and removes it when present, so a package toggled only through swapApp
     * appears at most once. contains and remove scan the whole list.
     */
    public static class SelectionData {
        public List<String> selectedApps = new ArrayList<String>();
        public void swapApp(String apkPackage) {
            if (selectedApps.contains(apkPackage))
                selectedApps.remove(apkPackage);
            else
                selectedApps.add(apkPackage);
        }
    }

    public static class ViewHolder {
        public TextView textViewName;
        public ImageView imageView;
        public ImageView checkBox;

        /**
         * Package of the app this row currently shows. It is rewritten on every bind, so code
         * holding a recycled row reads the app it shows now, not an earlier one.
         */
        public String apkPackage;
    }

    public AddAppDialogArrayAdapter(Context context, List<AppData> values) {
        super(context, R.layout.dialog_add_app_list, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        final ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in a new holder. Otherwise the holder stored in the tag is reused.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.dialog_add_app_list, parent, false);
            holder = new ViewHolder();
            holder.textViewName = (TextView) rowView.findViewById(R.id.label);
            holder.imageView = (ImageView) rowView.findViewById(R.id.icon);
            holder.checkBox = (ImageView) rowView.findViewById(R.id.app_selected);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        AppData app = values.get(position);
        holder.apkPackage = app.apkPackage;
        holder.textViewName.setText(app.name);
        holder.imageView.setImageDrawable(app.icon);
        // Set visible/hidden based on selection state of adapter.
        holder.checkBox.setVisibility(selection.selectedApps.contains(app.apkPackage) ? View.VISIBLE : View.INVISIBLE);

        return rowView;
    }
}
