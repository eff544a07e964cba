package com.ixtanex.uhome;

import android.content.ContentValues;

/**
 * An item on the desktop: a row of the favorites table.
 */
public class ItemInfo {
    static final int NO_ID = -1;

    long id = NO_ID;
    /** One of LauncherSettings.Favorites.ITEM_TYPE_*. */
    int itemType;
    /** The folder's id for an item in a folder, else CONTAINER_DESKTOP. */
    long container = NO_ID;
    int screen = -1;
    int cellX = -1;
    int cellY = -1;
    int spanX = 1;
    int spanY = 1;
    CharSequence title;

    public ItemInfo() {
    }

    /** Writes the fields into values for the favorites table. */
    void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screen);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        if (title != null) {
            values.put(LauncherSettings.Favorites.TITLE, title.toString());
        }
    }
}
