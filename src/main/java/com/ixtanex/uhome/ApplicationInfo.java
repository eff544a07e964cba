package com.ixtanex.uhome;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * An installed application's launchable activity.
 */
public class ApplicationInfo extends ItemInfo {
    ComponentName componentName;
    /** The package's android.content.pm.ApplicationInfo flags (FLAG_SYSTEM and so on). */
    int flags;

    ApplicationInfo(PackageManager pm, ResolveInfo info) {
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        flags = info.activityInfo.applicationInfo.flags;
        title = info.loadLabel(pm);
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }
}
