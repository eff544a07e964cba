package com.ixtanex.uhome;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;

import standin.MediaStandIn;
import standin.StandInServer;

/**
 * Sets up the stand-ins from stubs/ that the program finds on a phone: the servers, on
 * 127.0.0.1 through stubs/hosts, and the phone's content providers.
 */
public final class StandIns {
    /** The phone's own apps (package, launchable activity, label), as the default workspace names them. */
    static final String[][] DEVICE_APPS = {
        {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
        {"com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts"},
        {"com.android.mms", "com.android.mms.ui.ConversationList", "Messaging"},
        {"com.android.browser", "com.android.browser.BrowserActivity", "Browser"},
        {"com.android.settings", "com.android.settings.Settings", "Settings"},
        {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator"},
        {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock"},
        {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"},
        {"com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery"},
    };

    private StandIns() {
    }

    public static void start() throws IOException {
        StandInServer.start();
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
    }

    /** Installs the phone's own apps (system apps) in the package manager, before the Launcher starts. */
    public static void installDeviceApps() {
        for (String[] app : DEVICE_APPS) {
            installApp(app[0], app[1], app[2], ApplicationInfo.FLAG_SYSTEM);
        }
    }

    /** Installs a launchable app; flags are its ApplicationInfo flags (0 for a downloaded app). */
    public static ComponentName installApp(String packageName, String className, String label, int flags) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.flags = flags;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(packageInfo);
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.applicationInfo = appInfo;
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }
}
