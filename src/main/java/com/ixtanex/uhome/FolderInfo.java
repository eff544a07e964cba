package com.ixtanex.uhome;

import java.util.ArrayList;

/**
 * A folder on the desktop and the shortcuts in it.
 */
public class FolderInfo extends ItemInfo {
    ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    void add(ShortcutInfo item) {
        contents.add(item);
    }
}
