package com.ixtanex.uhome;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * Hosts the widgets of the home screens.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
