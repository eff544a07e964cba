package com.ixtanex.uhome;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A shortcut on the desktop or in a folder: an intent with a title and an icon.
 */
public class ShortcutInfo extends ItemInfo {
    /** What tapping the shortcut starts. */
    Intent intent;
    /** The application that the shortcut launches, or null for another kind of shortcut. */
    ApplicationInfo appInfo;

    private Bitmap mIcon;

    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    /** The shortcut's own icon, else the icon cache's icon for its intent. */
    public Bitmap getIcon(IconCache iconCache) {
        if (mIcon == null) {
            mIcon = iconCache.getIcon(intent);
        }
        return mIcon;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.INTENT, intent != null ? intent.toUri(0) : null);
    }
}
