package com.ixtanex.uhome;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/** Installs apps into Robolectric's package manager, as the device's apps. */
public final class DeviceApps {
    private DeviceApps() {
    }

    /** An app of the package with one launchable activity, PACKAGE.Main, labelled label. */
    public static ComponentName installLaunchable(Context context, String packageName,
            String label) {
        PackageInfo info = install(context, packageName, 1);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        activity.applicationInfo = info.applicationInfo;
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    /** The package at that version, with nothing to launch. */
    public static PackageInfo install(Context context, String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }
}
