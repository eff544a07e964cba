package com.ixtanex.uhome;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

/**
 * A widget on the desktop.
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    /** The id the widget host gave it; -1001 is the smart-app widget. */
    int appWidgetId;
    AppWidgetHostView hostView;

    LauncherAppWidgetInfo(int appWidgetId) {
        this.appWidgetId = appWidgetId;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
    }
}
