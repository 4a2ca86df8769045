/*
 * Builds the navigation drawer rows and draws them. setCategories turns a list of category names
 * into DrawerCategory entries between two headers and two activity links, keeps them in values and
 * loads the same entries into the ArrayAdapter. getView draws each row with a reused view holder,
 * and getCategory reads values, so a clicked position maps to the row that was drawn there.
 */
package com.lantetec.gameorganizer.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.DrawerCategory;
import com.lantetec.gameorganizer.data.GameCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryViewArrayAdapter extends ArrayAdapter<DrawerCategory> {
	private final Context context;
	private List<DrawerCategory> values;

	static class ViewHolder {
		public TextView textViewName;
		public TextView textViewCount;
	}

	public CategoryViewArrayAdapter(Context context, List<String> values) {
		super(context, R.layout.drawer_list_item);
		this.context = context;
		setCategories(values);
	}
	
	/**
	 * The row order is fixed: the "categories" header at 0, one link per name, then the "other"
	 * header, statistics and settings. For three names that gives seven rows, with statistics at
	 * position 5. An empty list still gives four rows.
	 */
	public void setCategories(List<String> categories){
		List<DrawerCategory> res = new ArrayList<DrawerCategory>();
		res.add(DrawerCategory.createHead("categories"));
		for (String category: categories) {
			res.add(DrawerCategory.createCategoryLink(category));
		}
		res.add(DrawerCategory.createHead("other"));
		res.add(DrawerCategory.createActivityLink("statistics", "GlobalStatActivity"));
		res.add(DrawerCategory.createActivityLink("settings", "SettingsActivity"));
		this.values = res;

		// The adapter's own contents are cleared and refilled so that getCount matches the rebuilt
		// values list.
		clear();
		for (DrawerCategory cat: res)
			this.add(cat);
		notifyDataSetChanged();
	}
	
	public DrawerCategory getCategory(int position){
		return values.get(position);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);
			// configure view holder
			holder = new ViewHolder();
			holder.textViewName = (TextView) rowView.findViewById(R.id.label_category);
			holder.textViewCount = (TextView) rowView.findViewById(R.id.label_count);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// A position past the end of values leaves the recycled row showing whatever text it held
		// before.
		if (position < values.size()) {
			DrawerCategory cat = values.get(position);

			if (cat.type == DrawerCategory.Type.HEAD)
				holder.textViewName.setTextAppearance(context, R.style.drawerHeader);
			else
				holder.textViewName.setTextAppearance(context, R.style.drawerNormal);
			holder.textViewName.setText(GameCategory.getLocalisedNameId(cat.name));
			// Only category links show a count. Other rows set an empty string so that a recycled
			// row does not keep an old number.
			if (cat.type == DrawerCategory.Type.CATEGORY_LINK)
				holder.textViewCount.setText(AppCatalog.getInstance().getAppsInCategory(cat.name) + "");
			else
				holder.textViewCount.setText("");
		}

		return rowView;
	}
}
