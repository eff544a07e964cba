/*
 * Holds state shared across the process. In onCreate it reads screen size and density, then builds
 * the icon cache, the LauncherModel, three databases and a location client, all exposed through
 * getters. The model is registered as a broadcast receiver for package, external-app, locale,
 * configuration and search changes. An observer on the favorites content URI either records the
 * change, skips one reload, or starts a reload, depending on the launcher's preview mode and
 * LauncherModel.mStopReLoad. setLauncher attaches the launcher and initializes the model with it,
 * and other code stores its layouts and list view here through the setters.
 */
package com.ixtanex.uhome;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;

import com.baidu.location.LocationClient;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.NoteDatabase;
import com.ixtanex.uhome.barui.layout.BarUiLayout;
import com.ixtanex.uhome.barui.layout.DragListView;
import com.ixtanex.uhome.barui.layout.LargeScreenBarUiLayout;
import com.ixtanex.uhome.theme.ThemeListItemDatabase;

import java.lang.ref.WeakReference;

/**
 * Maintains shared state for the uhome.apps.
 */
public class LauncherApplication extends Application {
    /**
     * Stays null until setLauncher runs, which is why the favorites observer checks it before each
     * use.
     */
    private Launcher mLauncher = null;
    private NoteDatabase mNoteDatabase;
    private BarListItemDatabase mBarListItemDatabase;
    private ThemeListItemDatabase mThemeListItemDatabase;

    public LocationClient getLocationClient() {
        return mLocationClient;
    }

    private LocationClient mLocationClient = null;

    public Launcher getLauncher() {
        return mLauncher;
    }
    public NoteDatabase getNoteDatabase() {
        return mNoteDatabase;
    }
    public BarListItemDatabase getBarListItemDatabase() {
        return mBarListItemDatabase;
    }
    public ThemeListItemDatabase getThemeListItemDatabase() {
        return mThemeListItemDatabase;
    }
    private LargeScreenBarUiLayout mLargeScreenBarUiLayout;
    public void setLargeScreenBarUiLayout(LargeScreenBarUiLayout layout) {
        mLargeScreenBarUiLayout = layout;
    }
    public LargeScreenBarUiLayout getLargeScreenBarUiLayout() {
        return mLargeScreenBarUiLayout;
    }
    
    private DragListView mDragListView;
    public void setDragListView(DragListView listView) {
        mDragListView = listView;
    }
    public DragListView getDragListView() {
        return mDragListView;
    }
    
    private BarUiLayout mBarUiLayout;
    public void setBarUiLayout(BarUiLayout layout) {
        mBarUiLayout = layout;
    }
    public BarUiLayout getBarUiLayout() {
        return mBarUiLayout;
    }

    public static boolean sUhomeLoading;
    public IconCache mIconCache;

    public LauncherModel mModel;

    /**
     * Static and written only in onCreate, so isScreenLarge and getScreenDensity return false and
     * 0 if they are read before the application is created.
     */
    private static boolean sIsScreenLarge;
    private static float sScreenDensity;

    /**
     * Held weakly so this long-lived object does not keep the provider alive; getLauncherProvider
     * returns null once it has been collected.
     */
    WeakReference<LauncherProvider> mLauncherProvider;

    @Override
    public void onCreate() {
        super.onCreate();

        // set sIsScreenLarge and sScreenDensity *before* creating icon cache
        sIsScreenLarge = getResources().getBoolean(R.bool.is_large_screen);
        // Density is the scale from dp to pixels, for example 1.5 on a 240 dpi screen (240 / 160).
        sScreenDensity = getResources().getDisplayMetrics().density;

        mIconCache = new IconCache(this);
        // The model is given the icon cache, so the cache must exist first.
        mModel = new LauncherModel(this, mIconCache);
        
        mNoteDatabase = new NoteDatabase(this);
        mBarListItemDatabase = new BarListItemDatabase(this);
        mThemeListItemDatabase = new ThemeListItemDatabase(this);

        // Register intent receivers
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them; a filter with a data scheme would not match the data-less actions below, which is
        // why they get a new filter.
        filter.addDataScheme("package");
        registerReceiver(mModel, filter);
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // The same model object is registered once per filter, so it receives every action from
        // all four filters.
        registerReceiver(mModel, filter);
        filter = new IntentFilter();
        filter.addAction(SearchManager.INTENT_GLOBAL_SEARCH_ACTIVITY_CHANGED);
        registerReceiver(mModel, filter);
        filter = new IntentFilter();
        filter.addAction(SearchManager.INTENT_ACTION_SEARCHABLES_CHANGED);
        registerReceiver(mModel, filter);

        // Register for changes to the favorites
        ContentResolver resolver = getContentResolver();
        // Passing true also delivers changes for URIs beneath the favorites URI.
        resolver.registerContentObserver(LauncherSettings.Favorites.CONTENT_URI, true,
                mFavoritesObserver);
        
         // Baidu location SDK client
         mLocationClient = new LocationClient(this);
         mLocationClient.setAK("YOUR_BAIDU_AK");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        ContentResolver resolver = getContentResolver();
        // Removes the observer registered in onCreate.
        resolver.unregisterContentObserver(mFavoritesObserver);
    }

     /**
      * Returns the model so the caller gets the model already initialized with its launcher in one
      * call.
      */
     LauncherModel setLauncher(Launcher launcher) {
        mLauncher = launcher;
        mModel.initialize(launcher);
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

     LauncherModel getModel() {
        return mModel;
    }

     void setLauncherProvider(LauncherProvider provider) {
        mLauncherProvider = new WeakReference<LauncherProvider>(provider);
    }

     LauncherProvider getLauncherProvider() {
        return mLauncherProvider.get();
    }

    public static boolean isScreenLarge() {
        return sIsScreenLarge;
    }

    /**
     * Reads the current configuration on every call, so unlike sIsScreenLarge it follows rotation.
     */
    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    public static float getScreenDensity() {
        return sScreenDensity;
    }

    /**
     * The Handler is bound to the thread that constructs the application, so onChange is delivered
     * on that thread's looper.
     */
    private final ContentObserver mFavoritesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

            // In workspace preview mode, only remember that the database changed.
            if (getLauncher()!=null && getLauncher().getWorkspace()!= null
                    && getLauncher().getWorkspace().isPreviewMode()) {
                // While the workspace is in preview mode the change is only flagged on the
                // launcher, and the return skips the reload.
                getLauncher().setDbChangeWhenPreviewMode(true);
                return;
            }
            
            // The flag suppresses exactly one reload: the first change after it is set clears it,
            // and the next change reloads as usual.
            if (LauncherModel.mStopReLoad) {
                LauncherModel.mStopReLoad = false;
            } else {
                if (getLauncher()!=null && getLauncher().getWorkspace() != null) {
                    // Runs before the loader starts, and only when a launcher with a workspace is
                    // attached.
                    getLauncher().getWorkspace().autoRemoveScreenAtFirst();
                }
                mModel.startLoader(LauncherApplication.this, false);
            }
        }
    };
}
