/*
 * Screen that shows the global statistics in a grid. It builds the list from the `GlobalStat.Stat`
 * enum, keeping only entries without a parent, and hands them to `GlobalStatViewArrayAdapter`. It
 * also reports how long `onCreate` took.
 */
package com.lantetec.gameorganizer.view;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantetec.gameorganizer.GameOrganizerApp;
import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.GlobalStat;
import com.lantetec.gameorganizer.view.adapters.GlobalStatViewArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class GlobalStatActivity extends ActionBarActivity {

	GlobalStatViewArrayAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		long startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_stat);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		GridView statList = (GridView) findViewById(R.id.global_stat_list);

		List<GlobalStat.Stat> values = new ArrayList<GlobalStat.Stat>();
		for(GlobalStat.Stat stat : GlobalStat.Stat.values()){
			// Stats that have a parent are left out of the grid, so only top-level entries get
			// their own cell.
			if(stat.parent == null){
				values.add(stat);
			}
		}

		adapter = new GlobalStatViewArrayAdapter(this, values);
		statList.setAdapter(adapter);

		Tracker tracker = ((GameOrganizerApp)getApplication()).getTracker();
		tracker.send(new HitBuilders.TimingBuilder()
		.setCategory("ACTIVITY_ONCREATE")
		.setVariable("GlobalStatActivity")
		.setValue(System.currentTimeMillis()-startTime )
		.build());
	}

}
