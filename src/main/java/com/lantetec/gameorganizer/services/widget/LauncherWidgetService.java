/*
 * Hands the widget host a LauncherRemoteViewsFactory built from the application context and the
 * requesting intent, which carries the widget id.
 */
package com.lantetec.gameorganizer.services.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

@TargetApi(11)
public class LauncherWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new LauncherRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
