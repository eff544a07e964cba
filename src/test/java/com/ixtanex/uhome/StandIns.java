package com.ixtanex.uhome;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.ixtanex.uhome.smart.Contants;
import com.ixtanex.uhome.smart.SmartAppInfo;
import com.ixtanex.uhome.smart.SmartAppManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.CallLogStandIn;
import standin.ContactsStandIn;
import standin.MediaStandIn;
import standin.StandInServer;

/**
 * Sets up the stand-ins from stubs/ that the program finds on a phone: the servers, on
 * 127.0.0.1 through stubs/hosts, the phone's content providers, and its storage card (mounted,
 * with free space).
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

    /** The phone's contacts (name, number). */
    static final String[][] CONTACTS = {
        {"Anna Li", "138 0013 8000"},
        {"Ben Wu", "010-6552 9988"},
    };
    /** The phone's calls (number, Calls type, minutes ago), oldest first. */
    static final String[][] CALLS = {
        {"010-65529988", "1", "2900"},
        {"-2", "1", "300"},
        {"13800138000", "3", "45"},
        {"13800138000", "3", "40"},
        {"+86 21 5555 0100", "2", "12"},
    };

    private StandIns() {
    }

    public static void start() throws IOException {
        StandInServer.start();
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Robolectric.setupContentProvider(CallLogStandIn.class, "call_log");
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
    }

    /** Puts the phone's contacts and calls into the stand-ins, before the Launcher starts. */
    public static void fillPhone() {
        for (String[] contact : CONTACTS) {
            addContact(contact[0], contact[1]);
        }
        long now = System.currentTimeMillis();
        for (String[] call : CALLS) {
            addCall(call[0], Integer.parseInt(call[1]), now - Long.parseLong(call[2]) * 60000);
        }
    }

    /** A contact's phone number, as the contacts app saves it. */
    public static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** A call of the given Calls type at date, as the phone logs it. */
    public static void addCall(String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        values.put(Calls.DATE, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, values);
    }

    /** Installs the phone's own apps (system apps) in the package manager, before the Launcher starts. */
    public static void installDeviceApps() {
        for (String[] app : DEVICE_APPS) {
            installApp(app[0], app[1], app[2], ApplicationInfo.FLAG_SYSTEM);
        }
    }

    /**
     * Leaves the recommended app of stubs/data/smart where the smart-app widget's server would
     * have: its APK and screenshots under SD/.Uhome/PACKAGE/ and the widget's row, ready to
     * install. Returns that folder.
     */
    public static File makeRecommendedApp() throws IOException {
        String pkg = "org.example.starnotes";
        File folder = new File(Environment.getExternalStorageDirectory(), ".Uhome/" + pkg);
        folder.mkdirs();
        for (File file : new File(StandInServer.DATA_DIR, "smart/" + pkg).listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        SmartAppInfo app = new SmartAppInfo();
        app.setId(Launcher.SMART_APP_WIDGET_ID);
        app.setPkg_name(pkg);
        app.setAction_flag(Contants.ACTION_INSTALL);
        app.setApp_name("Star Notes");
        app.setApp_desc("Notes that you can star, sort and share.");
        app.setApp_size(2457600);
        app.setDownload_count(123456);
        app.setScore(35);
        app.setFile_name(new File(folder, "StarNotes.apk").getPath());
        app.setScreen_shot1(new File(folder, "shot1.png").getPath());
        app.setScreen_shot2(new File(folder, "shot2.png").getPath());
        app.setScreen_shot3(new File(folder, "shot3.png").getPath());
        app.setScreen_shot4(new File(folder, "shot4.png").getPath());
        SmartAppManager.getInstance(RuntimeEnvironment.getApplication()).getSmartDBManager()
                .insertSmartAppInfo(app);
        return folder;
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
