/*
 * Reads the favorites rows through the content resolver, turns them into folder, widget and
 * shortcut objects and hands the desktop's items to the launcher on the main thread. It also
 * offers static helpers that write favorites rows and keep the launch statistics (last launch time
 * and call count per component) that app search and the recent-apps list read back. A package,
 * locale or configuration broadcast first clears the matching icon-cache entries and then reloads
 * the whole workspace. initialize must run before any load, because startLoader does nothing while
 * no launcher is held. The write helpers only change rows; the provider sends the change
 * notifications, unless the URI carries notify=false.
 */
package com.ixtanex.uhome;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ixtanex.uhome.theme.ThemeUtil;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the favorites and binds them to the launcher; follows the package changes.
 */
public class LauncherModel extends BroadcastReceiver {
    /**
     * Set by a writer of the favorites so that its own next change does not reload the
     * workspace; the favorites observer consumes it.
     */
    public static boolean mStopReLoad = false;

    private final LauncherApplication mApp;
    private final IconCache mIconCache;
    /**
     * Bound to the main looper, so a load started on another thread can post its binding to the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so this reference alone does not keep the launcher alive; once it is cleared,
     * startLoader returns without loading anything.
     */
    private WeakReference<Launcher> mCallbacks;

    /** One app found by the app search. */
    public static class SearchLocalAppInfo {
        /**
         * Built from the resolved activity; its flattenToString form is the key into the launch
         * counts.
         */
        public ComponentName compname;
        /** How often the launcher started it. */
        public int callcount;
    }

    /** One app of the recent-apps item. */
    public static class SearchAppInfo {
        /**
         * The activity's current label, not a stored title.
         */
        public String name;
        /**
         * A MAIN/LAUNCHER intent with the component set, ready to start.
         */
        public Intent intent;
    }

    /**
     * No launcher is held until initialize is called, so loads before that are no-ops.
     */
    LauncherModel(LauncherApplication app, IconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
    }

    /**
     * Replaces any earlier launcher; later broadcasts and loads bind to this one.
     */
    void initialize(Launcher launcher) {
        mCallbacks = new WeakReference<Launcher>(launcher);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            // A package broadcast's data is a URI such as package:com.example; its scheme-specific
            // part, com.example, is the key handed to the icon cache.
            if (intent.getData() != null) {
                mIconCache.remove(intent.getData().getSchemeSpecificPart());
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)
                || Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            // A locale or configuration change flushes the whole cache rather than one package's
            // entries.
            mIconCache.flush();
        }
        // Every broadcast this receiver gets, of any action, ends in a full reload.
        startLoader(context, false);
    }

    /** Reads the favorites and binds them to the launcher's workspace. */
    public void startLoader(Context context, boolean isLaunching) {
        final Launcher launcher = mCallbacks != null ? mCallbacks.get() : null;
        if (launcher == null) {
            return;
        }
        // The rows are read on the calling thread, whichever it is; only the bind moves to the
        // main thread.
        final ArrayList<ItemInfo> items = loadWorkspace(context);
        Runnable bind = new Runnable() {
            public void run() {
                launcher.bindItems(items);
            }
        };
        // On the main thread the bind runs at once, so the launcher holds the new items before
        // startLoader returns; elsewhere it is posted, so bindItems always runs on the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bind.run();
        } else {
            mHandler.post(bind);
        }
    }

    /** The desktop's items; the shortcuts in folders go into their folders' contents. */
    private ArrayList<ItemInfo> loadWorkspace(Context context) {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        // Shortcuts inside folders are held back and attached after the loop, so a shortcut still
        // finds its folder when the folder's row comes later in id order.
        ArrayList<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null,
                LauncherSettings.Favorites._ID);
        // A failed query gives an empty list, and the launcher is then bound with no items.
        if (c == null) {
            return items;
        }
        try {
            while (c.moveToNext()) {
                // The type picks the class: any type that is neither folder nor widget is read as
                // a shortcut, whether application or plain shortcut.
                int itemType = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE));
                ItemInfo item;
                if (itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                    item = new FolderInfo();
                } else if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                    item = new LauncherAppWidgetInfo(c.getInt(
                            c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID)));
                } else {
                    ShortcutInfo shortcut = new ShortcutInfo();
                    try {
                        // A row whose intent fails to parse, or is absent (URISyntaxException or
                        // NullPointerException), is skipped; it stays in the table but is neither
                        // shown nor put in a folder.
                        shortcut.intent = Intent.parseUri(c.getString(
                                c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT)), 0);
                    } catch (URISyntaxException | NullPointerException e) {
                        continue;
                    }
                    item = shortcut;
                }
                item.id = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID));
                // Set from the row for every class, so a shortcut keeps its application or
                // plain-shortcut type; bindShortcutInfo below depends on that.
                item.itemType = itemType;
                item.title = c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE));
                item.container = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER));
                item.screen = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN));
                item.cellX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX));
                item.cellY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY));
                item.spanX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX));
                item.spanY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY));
                if (item instanceof ShortcutInfo) {
                    // Runs after the stored title is set, so an app that resolves gets its current
                    // label in place of the stored title.
                    bindShortcutInfo(context, (ShortcutInfo) item,
                            c.getBlob(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON)));
                }
                if (item instanceof FolderInfo) {
                    // Every folder goes into the map, whatever its own container, so shortcuts can
                    // find it by id.
                    folders.put(item.id, (FolderInfo) item);
                }
                // Only desktop items are returned; a folder or widget in another container is
                // dropped. For example, a shortcut with container 5 goes to inFolders and later
                // into the contents of folder row 5.
                if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    items.add(item);
                } else if (item instanceof ShortcutInfo) {
                    inFolders.add((ShortcutInfo) item);
                }
            }
        } finally {
            c.close();
        }
        for (ShortcutInfo shortcut : inFolders) {
            FolderInfo folder = folders.get(shortcut.container);
            // A shortcut whose container matches no folder row is dropped without notice.
            if (folder != null) {
                folder.add(shortcut);
            }
        }
        return items;
    }

    /**
     * An app's shortcut gets the app (its label is the title) and the applied theme's icon for
     * it; a shortcut with its own icon in the row gets that icon.
     */
    private static void bindShortcutInfo(Context context, ShortcutInfo shortcut, byte[] icon) {
        // Plain shortcuts skip the app lookup and the theme, and keep their stored title.
        if (shortcut.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            PackageManager pm = context.getPackageManager();
            ResolveInfo info = pm.resolveActivity(shortcut.intent, 0);
            if (info != null) {
                // When the intent does not resolve, the stored title and no app info remain.
                shortcut.appInfo = new ApplicationInfo(pm, info);
                shortcut.title = shortcut.appInfo.title;
            }
            // Under a theme other than the default, the theme's icon for the app, where it has one.
            if (!ThemeUtil.currentThemeIsDefault(context)) {
                Utilities.applyThemeIcon(context, shortcut, ThemeUtil.getCurrentThemeName(context));
            }
        }
        // The row's own icon is applied last, so it takes precedence over a theme icon; a blob
        // that fails to decode leaves the earlier icon.
        if (icon != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            if (bitmap != null) {
                shortcut.setIcon(Utilities.createIconBitmap(bitmap, context));
            }
        }
    }

    /** Deletes the item's row; the favorites observer then reloads the workspace. */
    static void deleteItemFromDatabase(Context context, ItemInfo item) {
        // The row URI makes the provider add an _id condition for item.id, so only that row is
        // deleted.
        context.getContentResolver().delete(
                LauncherSettings.Favorites.getContentUri(item.id, true), null, null);
    }

    /** Adds the item's row; the favorites observer then reloads the workspace. */
    static void addItemToDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        // Each item class fills its own columns; a widget, for example, adds its APPWIDGET_ID.
        item.onAddToDatabase(values);
        context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }

    /** Deletes a folder's row and the rows of the shortcuts in it. */
    static void deleteFolderContentsFromDatabase(Context context, FolderInfo info) {
        ContentResolver cr = context.getContentResolver();
        // The contents go first, through the no-notification URI, and the folder's own row last,
        // so no shortcut rows are left behind when the folder's deletion is seen.
        cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                LauncherSettings.Favorites.CONTAINER + "=?", new String[] {String.valueOf(info.id)});
        cr.delete(LauncherSettings.Favorites.getContentUri(info.id, true), null, null);
    }

    /** After a screen is deleted, the desktop items of the screens after it move down by one. */
    static void moveItemsAfterScreenInDatabase(Context context, int deletedScreen) {
        ContentResolver cr = context.getContentResolver();
        // Only desktop items on later screens move. Deleting screen 2 turns screens 3 and 4 into 2
        // and 3; items still on screen 2 are not touched and must be removed beforehand.
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {LauncherSettings.Favorites._ID, LauncherSettings.Favorites.SCREEN},
                LauncherSettings.Favorites.CONTAINER + "=? AND " + LauncherSettings.Favorites.SCREEN
                        + ">?",
                new String[] {String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP),
                        String.valueOf(deletedScreen)}, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                // Column 1 is SCREEN and column 0 is _ID, in the projection's order.
                values.put(LauncherSettings.Favorites.SCREEN, c.getInt(1) - 1);
                cr.update(LauncherSettings.Favorites.getContentUri(c.getLong(0), true), values,
                        null, null);
            }
        } finally {
            c.close();
        }
    }

    /**
     * The launchable apps whose label holds the key, or whose pinyin does (the initials or the
     * full pinyin of any reading, as Utilities.makePinyinMapFromHanzi gives them); case is
     * ignored. callcount is how often the launcher started the app.
     */
    public static ArrayList<SearchLocalAppInfo> searchAppBykey(Context context, String key) {
        ArrayList<SearchLocalAppInfo> apps = new ArrayList<SearchLocalAppInfo>();
        // A null or blank key gives an empty list; the key is trimmed and lowered, so " Cam "
        // matches the label Camera.
        String lowerKey = key == null ? "" : key.trim().toLowerCase();
        if (lowerKey.length() == 0) {
            return apps;
        }
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        // Counts are keyed by the flattened component string, the same form recordLaunch stores.
        Cursor c = context.getContentResolver().query(LauncherSettings.Launches.CONTENT_URI,
                new String[] {LauncherSettings.Launches.COMPONENT,
                        LauncherSettings.Launches.CALL_COUNT}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    counts.put(c.getString(0), c.getInt(1));
                }
            } finally {
                c.close();
            }
        }
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // All launcher activities are scanned on each call, and the result follows the package
        // manager's order, not the counts.
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            String label = info.loadLabel(pm).toString();
            if (!label.toLowerCase().contains(lowerKey) && !Utilities
                    .makePinyinMapFromHanzi(context, label).toLowerCase().contains(lowerKey)) {
                continue;
            }
            SearchLocalAppInfo app = new SearchLocalAppInfo();
            app.compname = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            Integer count = counts.get(app.compname.flattenToString());
            // An app that was never launched gets 0.
            app.callcount = count == null ? 0 : count;
            apps.add(app);
        }
        return apps;
    }

    /**
     * The apps of the recent-apps item: mode 0 the latest launched first, 1 the most launched
     * first. Apps that no longer resolve are left out.
     */
    public static ArrayList<SearchAppInfo> getRecentAppList(LauncherModel model, Launcher launcher,
            int mode) {
        ArrayList<SearchAppInfo> apps = new ArrayList<SearchAppInfo>();
        // Ties in launch time go to the higher id; recordLaunch reinserts the row on each launch,
        // so the later launch has the higher id.
        String order = LauncherSettings.Launches.LAST_LAUNCH + " DESC, "
                + LauncherSettings.Launches._ID + " DESC";
        // Only mode 1 puts the count first; any other mode sorts by time. In mode 1, with A and B
        // both launched 5 times, the one launched more recently comes first.
        if (mode == 1) {
            order = LauncherSettings.Launches.CALL_COUNT + " DESC, " + order;
        }
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Launches.CONTENT_URI,
                new String[] {LauncherSettings.Launches.COMPONENT}, null, null, order);
        if (c == null) {
            return apps;
        }
        PackageManager pm = launcher.getPackageManager();
        try {
            while (c.moveToNext()) {
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(ComponentName.unflattenFromString(c.getString(0)));
                ResolveInfo info = pm.resolveActivity(intent, 0);
                // An app that no longer resolves is skipped, but its launch row remains.
                if (info == null) {
                    continue;
                }
                SearchAppInfo app = new SearchAppInfo();
                app.name = info.loadLabel(pm).toString();
                app.intent = intent;
                apps.add(app);
            }
        } finally {
            c.close();
        }
        return apps;
    }

    /**
     * Records that the launcher started the intent's activity: the time, and one launch more.
     * The row is written anew, so that of two launches within the same millisecond the later
     * one has the higher id.
     */
    public static void recordLaunch(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved to the activity it would start, so launches are always
        // counted per component.
        if (component == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        ContentResolver cr = context.getContentResolver();
        String where = LauncherSettings.Launches.COMPONENT + "=?";
        String[] args = {component.flattenToString()};
        int count = 0;
        Cursor c = cr.query(LauncherSettings.Launches.CONTENT_URI,
                new String[] {LauncherSettings.Launches.CALL_COUNT}, where, args, null);
        if (c != null) {
            try {
                // With no row the count is 0, so the first launch stores 1.
                count = c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
        // Deleting and inserting, rather than updating, gives the row a new and higher id; the old
        // row must be gone first, because COMPONENT is UNIQUE.
        cr.delete(LauncherSettings.Launches.CONTENT_URI, where, args);
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Launches.COMPONENT, args[0]);
        values.put(LauncherSettings.Launches.LAST_LAUNCH, System.currentTimeMillis());
        values.put(LauncherSettings.Launches.CALL_COUNT, count + 1);
        cr.insert(LauncherSettings.Launches.CONTENT_URI, values);
    }
}
