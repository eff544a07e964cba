package com.ixtanex.uhome;

import android.appwidget.AppWidgetProviderInfo;

/**
 * A widget that is being added and has no widget id yet.
 */
class PendingAddWidgetInfo extends PendingAddItemInfo {
    AppWidgetProviderInfo info;

    PendingAddWidgetInfo(AppWidgetProviderInfo info) {
        this.info = info;
        componentName = info.provider;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
    }
}
