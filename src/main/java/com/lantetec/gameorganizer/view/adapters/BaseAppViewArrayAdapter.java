/*
 * Base adapter for AppData lists that keeps its own references to the context and the backing
 * list, which subclasses read in getView. The list is the same one handed to ArrayAdapter, so
 * replaceValues edits it in place and then notifies the attached views.
 */
package com.lantetec.gameorganizer.view.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lantetec.gameorganizer.data.AppData;

import java.util.List;

public class BaseAppViewArrayAdapter extends ArrayAdapter<AppData>
{
    protected final Context context;
    protected final List<AppData> values;

    public BaseAppViewArrayAdapter(Context context, int resource, List<AppData> values) {
        super(context, resource, values);

        this.context = context;
        this.values = values;
    }

    /**
     * Copies into the existing list instead of swapping it, because ArrayAdapter still holds that
     * list, so it must be mutable. If newValues is this same list, clear empties it first and the
     * adapter ends up empty.
     */
    public void replaceValues(List<AppData> newValues) {
        values.clear();
        for (AppData app: newValues)
            values.add(app);

        notifyDataSetChanged();
    }

    public List<AppData> getValues() {
        return values;
    }
}
