/*
 * Settings screen that binds a notification checkbox and two spinners to the shared Settings
 * singleton, and saves the settings when the activity stops. onCreate first matches the stored
 * notification flag to whether the app is really registered as a notification listener, then loads
 * the widgets from Settings. The widgets' listeners write each change straight to the in-memory
 * Settings, and onStop persists them. The time spent in onCreate is sent to the analytics tracker
 * as a timing hit.
 */
package com.lantetec.gameorganizer.view;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantetec.gameorganizer.GameOrganizer;
import com.lantetec.gameorganizer.GameOrganizerApp;
import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.Settings;
import com.lantetec.gameorganizer.utils.Utils;

public class SettingsActivity extends ActionBarActivity
{
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Start time for the onCreate timing hit sent at the end of this method.
        long start = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // If notification access has been revoked in system settings, the stored flag is turned
        // off, so the checkbox below cannot show notifications as enabled when they cannot arrive.
        boolean notificationListenerEnabled = Utils.isContainedInNotificationListeners(GameOrganizer.getContext());
        if (!notificationListenerEnabled) {
            if (Settings.getInstance().isNotificationsEnabled()) {
                Settings.getInstance().setNotificationsEnabled(false);
            }
        }

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox2);
        // Notification listener services need API 18 (JELLY_BEAN_MR2). On older versions the
        // checkbox is disabled and unchecked, and the hint text explains why.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            checkBox.setEnabled(false);
            checkBox.setChecked(false);
            TextView note = (TextView) findViewById(R.id.notificationCheckboxHint);
            note.setText(R.string.available_for_android_43);
        } else {
            checkBox.setChecked(Settings.getInstance().isNotificationsEnabled());
        }

        Spinner spinner = (Spinner) findViewById(R.id.appViewType);
        spinner.setOnItemSelectedListener(new AppListViewSpinnerListener());
        // The spinner position is stored directly as the setting value, so the order of entries in
        // the layout's spinner array defines what each stored number means.
        spinner.setSelection(Settings.getInstance().getAppListView());

        spinner = (Spinner) findViewById(R.id.spinner2);
        spinner.setOnItemSelectedListener(new AppSortingSpinnerListener());
        spinner.setSelection(Settings.getInstance().getDefaultSorting());

        GameOrganizerApp app = (GameOrganizerApp) getApplication();
        Tracker tracker = app.getTracker();
        // The value is the milliseconds from the start of onCreate to this point, sent under
        // category "ACTIVITY_ONCREATE".
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory("ACTIVITY_ONCREATE")
                .setVariable("SettingsActivity")
                .setValue(System.currentTimeMillis() - start)
                .build());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The listeners change only the in-memory Settings, so saving here is what persists every
        // change made on this screen.
        Settings.getInstance().save();
    }

    /**
     * Enabling notifications needs notification-listener access. Without it the box is unchecked
     * again and a dialog asks the user to grant access; only the dialog's click callback re-checks
     * the box and stores true. Unchecking always stores false.
     */
    public void onNotificationsCheckboxClicked(View view) {
        final CheckBox checkBox = (CheckBox)view;
        boolean requested = checkBox.isChecked();
        if(requested){
            if(!Utils.isContainedInNotificationListeners(GameOrganizer.getContext())) {
                // Reverted at once so the box does not look enabled while access is missing. It
                // stays unchecked if the dialog callback never fires.
                checkBox.setChecked(false);

                GameOrganizer.enableNotificationServiceDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        checkBox.setChecked(true);
                        Settings.getInstance().setNotificationsEnabled(true);
                    }
                });
            } else {
                Settings.getInstance().setNotificationsEnabled(true);
            }
        } else {
            Settings.getInstance().setNotificationsEnabled(false);
        }
    }

    /**
     * Stores the chosen list view type as the selected spinner position, and stores 0 when nothing
     * is selected.
     */
    private class AppListViewSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Settings.getInstance().setAppListView(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            Settings.getInstance().setAppListView(0);
        }
    }

    /**
     * Stores the chosen default sorting as the selected spinner position, and stores 0 when
     * nothing is selected.
     */
    private class AppSortingSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Settings.getInstance().setDefaultSorting(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            Settings.getInstance().setDefaultSorting(0);
        }
    }
}
