/*
 * Builds a list dialog of the catalog apps that canBeInCatalog accepts and lets the user toggle
 * rows. On OK it calls AppCatalog.showApp for every package in the adapter's selection. The
 * adapter holds the selection, so toggles last only as long as this dialog, and Cancel leaves the
 * catalog untouched.
 */
package com.lantetec.gameorganizer.view.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppCatalog;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.view.adapters.AddAppDialogArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the hidden games and side-store apps; the chosen ones are shown again in the grid.
 */
public class AddAppsDialogFragment extends DialogFragment {

	public static AddAppsDialogFragment newInstance() {
		return new AddAppsDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context ctx = getActivity();
		List<AppData> apps = new ArrayList<>();
		for (AppData app : AppCatalog.getInstance().getAllApps()) {
			// The filter runs once, when the dialog is created. Apps that change afterwards show
			// up only when the dialog is opened again.
			if (app.canBeInCatalog()) {
				apps.add(app);
			}
		}
		final AddAppDialogArrayAdapter adapter = new AddAppDialogArrayAdapter(ctx, apps);
		ListView list = new ListView(ctx);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's package name goes to the selection, and the list is redrawn so
				// the rows reflect the new state.
				adapter.selection.swapApp(adapter.getItem(position).apkPackage);
				adapter.notifyDataSetChanged();
			}
		});
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialog_add_apps)
				.setView(list)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// ctx is captured when the dialog is built and is passed to each showApp
						// call.
						for (String apkPackage : adapter.selection.selectedApps) {
							AppCatalog.getInstance().showApp(apkPackage, ctx);
						}
					}
				})
				.setNegativeButton(R.string.dialog_btn_cancel, null)
				.create();
	}
}
