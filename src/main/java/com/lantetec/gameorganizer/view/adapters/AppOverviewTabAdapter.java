/*
 * Pager adapter for an app's overview, with a statistics tab and a notifications tab. The
 * notifications tab appears only when the app has notifications. Both fragments are created up
 * front, and getItem gives each one the app's package name as its argument.
 */
package com.lantetec.gameorganizer.view.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lantetec.gameorganizer.R;
import com.lantetec.gameorganizer.data.AppData;
import com.lantetec.gameorganizer.view.fragments.AppStatFragmentNew;
import com.lantetec.gameorganizer.view.fragments.NotificationsFragment;

import java.util.ArrayList;
import java.util.List;

public class AppOverviewTabAdapter extends FragmentStatePagerAdapter
{
    Context context;
    AppData appData;
    List<Fragment> fragments = new ArrayList<Fragment>();

    String titles[] = new String[2];

    public AppOverviewTabAdapter(Context context, AppData app, FragmentManager fm) {
        super(fm);

        this.context = context;
        this.appData = app;

        // The order must match titles: index 0 is statistics and index 1 is notifications.
        fragments.add(new AppStatFragmentNew());
        fragments.add(new NotificationsFragment());

        titles[0] = context.getString(R.string.header_statistics_caps);
        titles[1] = context.getString(R.string.header_notifications_caps);
    }

    @Override
    public Fragment getItem(int position) {
        // The same fragment instance is returned for a position each time. Its arguments are
        // replaced with a fresh bundle holding the package under "app_package".
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            Bundle args = new Bundle();
            args.putString("app_package", appData.apkPackage);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // With zero notifications only position 0, the statistics tab, exists, so the
        // notifications fragment is never requested; any other count shows both tabs.
        return this.appData.notifications == 0 ? 1 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
