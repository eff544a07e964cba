/*
 * Builds the recent-apps page in code: a four-column grid of apps over an empty-state text, with
 * the inflated bottom bar below. The mode lives in preferences and is shared with the bar's
 * RecentAppView. setMode writes the mode, then lets the bar item refresh or, without one,
 * refreshes this page. refreshList reads the mode back, updates the indicators and the empty text,
 * and loads the apps from LauncherModel into the private adapter. Tapping a cell launches its app
 * through startActivitySafely, which also records the launch.
 */
package com.ixtanex.uhome.barui.layout.userlayout.recentapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.LauncherModel;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.preference.PreferencesProvider;

import java.util.ArrayList;

/**
 * The recent-apps item's full-screen page: the recent or most used apps, and the switch between
 * the two at the bottom (uhome_recentapp_bottom). The mode is the bar item's (recentappmode), so
 * switching it here refreshes the bar too.
 */
public class RecentAppFullScreenView extends FullScreenView {
    private static final String TAG = "RecentAppFullScreenView";
    private static final int COLUMNS = 4;

    private final GridView mGrid;
    private final TextView mEmptyText;
    /**
     * Created with the field, so the constructor can give it to the grid before refreshList fills
     * it.
     */
    private final AppsAdapter mAdapter = new AppsAdapter();

    public RecentAppFullScreenView(Context context) {
        this(context, null);
    }

    public RecentAppFullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentAppFullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.uhome_recent_bar_bg);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        FrameLayout apps = new FrameLayout(context);
        // A height of 0 with weight 1 gives the grid area all the height that the bottom bar
        // leaves.
        page.addView(apps, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mGrid = new GridView(context);
        mGrid.setNumColumns(COLUMNS);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag only labels the error log entry if the launch fails.
                startActivitySafely(getContext(), mAdapter.getItem(position).intent,
                        "mRecentAppFullScreen-" + position);
            }
        });
        apps.addView(mGrid);
        mEmptyText = new TextView(context);
        mEmptyText.setTextSize(18.0F);
        mEmptyText.setTextColor(Color.GRAY);
        mEmptyText.setGravity(Gravity.CENTER);
        apps.addView(mEmptyText);
        // The grid hides itself and shows this text whenever the adapter holds no apps.
        mGrid.setEmptyView(mEmptyText);

        // Inflated with page as parent but not attached, so its layout params fit page. It is
        // added next, below the grid area.
        View bottom = LayoutInflater.from(context).inflate(R.layout.uhome_recentapp_bottom, page,
                false);
        page.addView(bottom);
        bottom.findViewById(R.id.mode_recent).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setMode(0);
            }
        });
        bottom.findViewById(R.id.mode_most).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setMode(1);
            }
        });
        // Must run after the bottom bar is added, because refreshList finds the mode indicators by
        // id among this view's children.
        refreshList();
    }

    /** Chooses recent (0) or most used (1) for the page and the bar item. */
    private void setMode(int mode) {
        // Saved first, because both refresh paths read the mode back from preferences.
        PreferencesProvider.Interface.RecentAppBar.setRecentAppMode(getContext(), mode);
        RecentAppView bar = launcher().getRecentAppView();
        if (bar != null) {
            // The bar item refreshes this page after itself.
            bar.refreshRecentApp(true);
        } else {
            refreshList();
        }
    }

    private Launcher launcher() {
        return Utils.getApplication(getContext()).getLauncher();
    }

    /** Shows the apps of the current mode and marks the mode at the bottom. */
    public void refreshList() {
        int mode = PreferencesProvider.Interface.RecentAppBar.getRecentAppMode(getContext());
        // Any stored mode other than 1 counts as recent.
        findViewById(R.id.mode_recent_indicator).setVisibility(mode == 1 ? INVISIBLE : VISIBLE);
        findViewById(R.id.mode_most_indicator).setVisibility(mode == 1 ? VISIBLE : INVISIBLE);
        mEmptyText.setText(mode == 1 ? R.string.has_not_recent_apps_most
                : R.string.has_not_recent_apps);
        Launcher launcher = launcher();
        // Without a launcher the list is emptied, so the empty text shows.
        mAdapter.mApps = launcher == null ? new ArrayList<LauncherModel.SearchAppInfo>()
                : LauncherModel.getRecentAppList(launcher.getModel(), launcher, mode);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts intent in a new task and records the launch; a missing activity is logged and
     * told, not thrown, and gives false.
     */
    public static boolean startActivitySafely(Context context, Intent intent, String tag) {
        // A null intent shows no toast and records nothing.
        if (intent == null) {
            return false;
        }
        try {
            // The new-task flag goes on a copy, so the caller's intent is unchanged. The flag lets
            // a context that is not an activity start the app.
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "Unable to launch " + tag + " intent=" + intent, e);
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Recorded only after the start succeeded.
        LauncherModel.recordLaunch(context, intent);
        return true;
    }

    /** The apps as RecentAppItems, as on the bar. */
    private class AppsAdapter extends BaseAdapter {
        /**
         * refreshList replaces the whole list rather than changing it, and calls
         * notifyDataSetChanged after each replacement.
         */
        ArrayList<LauncherModel.SearchAppInfo> mApps = new ArrayList<LauncherModel.SearchAppInfo>();

        public int getCount() {
            return mApps.size();
        }

        public LauncherModel.SearchAppInfo getItem(int position) {
            return mApps.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RecentAppItem item = (RecentAppItem) convertView;
            if (item == null) {
                // The size is set once, from the item height for the current screen size, so a
                // recycled cell keeps its first size.
                item = new RecentAppItem(getContext(), Utils.getItmeHeight(getContext(),
                        LauncherApplication.isScreenLarge()));
                item.setTextColor(Color.WHITE);
            }
            LauncherModel.SearchAppInfo app = getItem(position);
            // Icons are looked up in the app's IconCache by the app's intent.
            item.setImageViewRsc(Utils.getApplication(getContext()).getIconCache()
                    .getIcon(app.intent));
            item.setNameAndIntent(app.name, app.intent);
            return item;
        }
    }
}
