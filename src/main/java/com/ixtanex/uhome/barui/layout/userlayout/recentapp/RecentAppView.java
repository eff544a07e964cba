/*
 * Shows a launcher bar item with up to four app slots, filled from LauncherModel.getRecentAppList
 * using a mode read from preferences. The constructor builds a container holding a bottom row of
 * slots, a holder for a no-apps message and a title, then calls refreshRecentApp to fill it.
 * refreshRecentApp also registers this view with the Launcher and refreshes the launcher's
 * full-screen recent view. onTouch records the touched slot's id through Utils, and viewClickEvent
 * starts the intent of the slot matching that id. In portrait, right-scrolls hand off to the
 * launcher's full-screen recent view, and setDelMark marks the item not installed and unregisters
 * it.
 */
package com.ixtanex.uhome.barui.layout.userlayout.recentapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.uhome.IconCache;
import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.LauncherModel;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.DragListView;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.preference.PreferencesProvider;
import com.ixtanex.uhome.theme.ThemeUtil;

import java.util.ArrayList;

public class RecentAppView extends BaseFrameLayout implements View.OnTouchListener {
    private static final String TAG = "RecentAppView";

    private LinearLayout mMainLinearLayout = null;
    private FrameLayout mContainerLayout = null;
    private TextView mTitleText = null;

    private LinearLayout mDetailAppsLayout = null;

    private FrameLayout mFrameHolder = null;
    private TextView mNoRecentAppTextView = null;
    
    private View mRecentAppFullScreenView = null;

    /**
     * Holds four slots, indexed by the same number each slot gets from setId. It is null until the
     * first refresh that finds apps, and is set back to null whenever the row of slots is cleared.
     */
    private RecentAppItem[] mRecentAppViews = null;

    /**
     * The order matters: initLayout adds views to the main layout that initMainLinearLayout
     * creates, and refreshRecentApp writes to the title, message, row and holder that initLayout
     * creates.
     */
    public RecentAppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initMainLinearLayout();
        initLayout(context);
        refreshRecentApp(false);
    }

    public RecentAppView(Context context) {
        this(context, null);
    }

    public RecentAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initMainLinearLayout() {
        // Add main layout
        if (mMainLinearLayout == null) {
            mMainLinearLayout = new LinearLayout(getContext());
        }
        // Sizes the main layout to the inherited itemWidth by itemHeight and centers it.
        setMainLayout(mMainLinearLayout, itemWidth, itemHeight, Gravity.CENTER);
    }

    public void refreshRecentApp(boolean removeold) {
        int mode = PreferencesProvider.Interface.RecentAppBar
                .getRecentAppMode(getContext());
        // Mode 0 and mode 1 each pick a title and an empty-list message; any other value leaves
        // both texts as they were.
        if (mode == 0) {
            mTitleText.setText(R.string.recentapps);
            mNoRecentAppTextView.setText(R.string.has_not_recent_apps);
        } else if (mode == 1) {
            mTitleText.setText(R.string.recentapps_bymost);
            mNoRecentAppTextView.setText(R.string.has_not_recent_apps_most);
        }

        LauncherApplication application = Utils.getApplication(getContext());
        Launcher launcher = application.getLauncher();
        LauncherModel model = null;
        if (launcher != null) {
            model = launcher.getModel();
        }
        IconCache iconCache = application.getIconCache();

        // When any of these is missing, the method returns before the list is fetched.
        // Registration with the launcher, the redraw and the full-screen refresh are all skipped.
        if (launcher == null || model == null || iconCache == null) {
            Log.e(TAG, "refreshRecentApp err:", new Exception());
            return;
        }

        ArrayList<LauncherModel.SearchAppInfo> applist = LauncherModel.getRecentAppList(
                model, launcher, mode);

        // When the list of application is ready, display them.
        if (launcher == null || iconCache == null) {
            Log.e(TAG, "something wrong", new Exception());
            return;
        }

        // Only the first view to reach this point is registered; a removed item lets go of it.
        if (launcher.getRecentAppView() == null) {
            launcher.setRecentAppView(this);
        }

        // removeAllViews also detaches the old message holder, so initNoRecentAppLayout builds a
        // new one inside the emptied row before it is shown.
        if (applist == null || applist.size() == 0) {
            mDetailAppsLayout.removeAllViews();
            mRecentAppViews = null;
            initNoRecentAppLayout();
            showNoContentView();
        } else {
            final int recentAppSize = applist.size();

            // The holder is hidden only if it is still showing, and hiding it moves the row back
            // to bottom-center gravity.
            if (mFrameHolder.getVisibility() != GONE) {
                hideNoContentView();
            }

            // With removeold, every existing slot is dropped so that the loop below rebuilds and
            // relabels all four.
            if (removeold) {
                mDetailAppsLayout.removeAllViews();
                mRecentAppViews = null;
            }

            if (mRecentAppViews == null) {
                mRecentAppViews = new RecentAppItem[4];
            }

            // Only empty slots are created and filled. Slots left from an earlier refresh keep
            // their old app, so new list contents reach them only when removeold is true.
            for (int i = 0; i < mRecentAppViews.length; i++) {
                if (mRecentAppViews[i] == null) {
                    mRecentAppViews[i] = new RecentAppItem(getContext(),
                            itemHeight);
                    mRecentAppViews[i].setTextColor(Color.WHITE);
                    mDetailAppsLayout.addView(mRecentAppViews[i]);
                    // The cast works because adding a child without params to a LinearLayout gives
                    // it default LinearLayout params.
                    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mRecentAppViews[i]
                            .getLayoutParams();
                    ll.width = LayoutParams.MATCH_PARENT;
                    ll.height = LayoutParams.MATCH_PARENT;
                    // All four slots use match_parent with weight 1, so they share the row's width
                    // equally, each taking a quarter.
                    ll.weight = 1;
                    mRecentAppViews[i].setLayoutParams(ll);
                    mRecentAppViews[i].setOnTouchListener(this);
                    // The id is the slot index. onTouch passes it to Utils, and viewClickEvent's
                    // cases 0 to 3 match it.
                    mRecentAppViews[i].setId(i);

                    // For example, with 2 apps slots 0 and 1 are filled while slots 2 and 3 stay
                    // blank but still take their quarter of the row.
                    if (i <= recentAppSize - 1) {
                        LauncherModel.SearchAppInfo oneApp = applist.get(i);
                        // An entry without an intent or a name leaves its slot blank.
                        if (oneApp.intent != null && oneApp.name != null) {
                            Bitmap icon = iconCache.getIcon(oneApp.intent);
                            mRecentAppViews[i].setImageViewRsc(icon);
                            mRecentAppViews[i].setNameAndIntent(oneApp.name,
                                    oneApp.intent);
                        }
                    }
                }
            }
        }

        postInvalidate();
        RecentAppFullScreenView fullScreen = launcher
                .getRecentAppFullScreenView();
        if (fullScreen != null) {
            fullScreen.refreshList();
        }
    }

    /**
     * Builds the view tree: the container goes into the main layout, then the row of slots and the
     * no-apps holder go into the container, then the title.
     */
    private void initLayout(Context context) {
        int padding_left_right = Utils.dipValue2PxValue(4);
        int padding_top_bottum = Utils.dipValue2PxValue(4);

        if (mContainerLayout == null) {
            mContainerLayout = new FrameLayout(getContext());
            // set background
            if (!ThemeUtil.currentThemeIsDefault(context)) {
                // A non-default theme supplies the container background from the theme's bar
                // image; the default theme uses the bundled drawable.
                mContainerLayout.setBackgroundDrawable(ThemeUtil
                        .getThemePhotoForBarBg(mContext,
                                ThemeUtil.BAR_RESOURCE_LOCAL_TYPE, ThemeUtil
                                        .getCurrentThemeName(context),
                                "ts_recent_bg.png"));
            } else {
                mContainerLayout.setBackgroundResource(R.drawable.uhome_recent_bar_bg);
            }
        }

        mMainLinearLayout.addView(mContainerLayout);
        LinearLayout.LayoutParams llContainer = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContainerLayout.setLayoutParams(llContainer);

        if (mDetailAppsLayout == null) {
            mDetailAppsLayout = new LinearLayout(context);
        }
        mContainerLayout.addView(mDetailAppsLayout);
        FrameLayout.LayoutParams llDetail = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row sits at bottom-center with a 4dp bottom margin and padding. showNoContentView
        // and hideNoContentView switch this gravity.
        llDetail.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mDetailAppsLayout.setPadding(0, 0, 0, padding_top_bottum);
        llDetail.bottomMargin = padding_top_bottum;
        mDetailAppsLayout.setLayoutParams(llDetail);

        // This must follow setLayoutParams above, because initNoRecentAppLayout casts
        // mDetailAppsLayout's params to FrameLayout.LayoutParams.
        initNoRecentAppLayout();

        // The title is added to the frame after the row, so it is drawn above the row in the
        // top-left corner.
        mTitleText = new TextView(context);
        mContainerLayout.addView(mTitleText);
        mTitleText.setText(R.string.recentapps);
        mTitleText.setTextSize(18.0F);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setPadding(padding_left_right, padding_top_bottum,
                padding_left_right, 0);
        FrameLayout.LayoutParams llTitle = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llTitle.rightMargin = padding_left_right;
        llTitle.leftMargin = padding_left_right;
        llTitle.gravity = Gravity.TOP | Gravity.LEFT;
        mTitleText.setLayoutParams(llTitle);
    }

    /**
     * Creates a new holder on every call and adds it to the row, so callers run it only after the
     * row has been cleared or while it is still empty.
     */
    private void initNoRecentAppLayout() {
        mFrameHolder = new FrameLayout(mContext);
        mDetailAppsLayout.addView(mFrameHolder);
        FrameLayout.LayoutParams llDetail = (FrameLayout.LayoutParams) mDetailAppsLayout
                .getLayoutParams();
        llDetail.gravity = Gravity.CENTER;
        // This cast relies on the holder having just been added to the row, which is a
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFrameHolder
                .getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;

        // The message text follows the same mode rule as refreshRecentApp, so it reads correctly
        // before the first refresh.
        mNoRecentAppTextView = new TextView(mContext);
        mFrameHolder.addView(mNoRecentAppTextView);
        int mode = PreferencesProvider.Interface.RecentAppBar
                .getRecentAppMode(getContext());
        if (mode == 0) {
            mNoRecentAppTextView.setText(R.string.has_not_recent_apps);
        } else if (mode == 1) {
            mNoRecentAppTextView.setText(R.string.has_not_recent_apps_most);
        }

        mNoRecentAppTextView.setTextSize(18.0F);
        mNoRecentAppTextView.setTextColor(Color.GRAY);
        mNoRecentAppTextView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams llText = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llText.topMargin = Utils.dipValue2PxValue(8);
        mNoRecentAppTextView.setLayoutParams(llText);
    }

    /**
     * Centers the row within the container so the message sits in the middle.
     */
    public void showNoContentView() {
        mFrameHolder.setVisibility(VISIBLE);
        ((FrameLayout.LayoutParams) mDetailAppsLayout.getLayoutParams()).gravity = Gravity.CENTER;
    }

    /**
     * Restores the bottom-center gravity that initLayout set.
     */
    public void hideNoContentView() {
        mFrameHolder.setVisibility(GONE);
        ((FrameLayout.LayoutParams) mDetailAppsLayout.getLayoutParams()).gravity = Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * In landscape, the method returns true without calling the superclass. In portrait, the
     * launcher's full-screen recent view and this item are registered with the base class before
     * it handles the scroll.
     */
    @Override
    public boolean viewRightScroll(Integer downX, Integer currentX,
            Boolean convertClickToScroll) {
        boolean viewRightScroll = true;
        if (!Utils.isDeviceLandscape(mContext)) {
            // The full-screen view is looked up once and cached after it is found to be non-null.
            if(mRecentAppFullScreenView == null){
                mRecentAppFullScreenView = ((LauncherApplication) mContext
                        .getApplicationContext()).getLauncher().getRecentAppFullScreenView(); 
            }
            setFullScreenView(mRecentAppFullScreenView);
            setBarItemView(this);
            viewRightScroll = super.viewRightScroll(downX, currentX,
                    convertClickToScroll);
        }
        return viewRightScroll;
    }

    /**
     * The "recentapp" row is marked not installed before the superclass handling. The database is
     * opened and closed around the single update.
     */
    @Override
    public void setDelMark() {
        LauncherApplication application = ((LauncherApplication) getContext()
                .getApplicationContext());
        BarListItemDatabase barListItemDatabase = application
                .getBarListItemDatabase();
        if (barListItemDatabase != null) {
            barListItemDatabase.open();
            barListItemDatabase.update("recentapp", BarOrThemeInfo.ITEM_NOT_INSTALLED);
            barListItemDatabase.close();
        }
        // The launcher lets go of the removed item, so that one added again registers.
        if (application.getLauncher() != null && application.getLauncher().getRecentAppView() == this) {
            application.getLauncher().setRecentAppView(null);
        }
        super.setDelMark();
    }

    /**
     * Starts the intent of the slot whose id matches touchViewId, but only when Utils reports that
     * the list is locked. Otherwise, and for ids outside 0 to 3, nothing happens.
     */
    public void viewClickEvent(Integer touchViewId) {
        if (Utils.getIsLockListView()) {
            switch (touchViewId) {
            case 0:
                // The method returns without launching when slots have not been created, such as
                // after a refresh with an empty list.
                if (mRecentAppViews == null || mRecentAppViews.length <= 0
                        || mRecentAppViews[0] == null) {
                    return;
                }
                RecentAppFullScreenView.startActivitySafely(getContext(),
                        mRecentAppViews[0].getIntent(), "mRecentAppViews-0");
                // The flag is set only after a launch attempt.
                DragListView.mHasClickEvent = true;
                break;
            case 1:
                if (mRecentAppViews == null || mRecentAppViews.length <= 1
                        || mRecentAppViews[1] == null) {
                    return;
                }
                RecentAppFullScreenView.startActivitySafely(getContext(),
                        mRecentAppViews[1].getIntent(), "mRecentAppViews-1");
                DragListView.mHasClickEvent = true;
                break;
            case 2:
                if (mRecentAppViews == null || mRecentAppViews.length <= 2
                        || mRecentAppViews[2] == null) {
                    return;
                }
                RecentAppFullScreenView.startActivitySafely(getContext(),
                        mRecentAppViews[2].getIntent(), "mRecentAppViews-2");
                DragListView.mHasClickEvent = true;
                break;
            case 3:
                if (mRecentAppViews == null || mRecentAppViews.length <= 3
                        || mRecentAppViews[3] == null) {
                    return;
                }
                RecentAppFullScreenView.startActivitySafely(getContext(),
                        mRecentAppViews[3].getIntent(), "mRecentAppViews-3");
                DragListView.mHasClickEvent = true;
                break;
            }
        } 
    }

    /**
     * Returning false lets the touched slot keep its normal touch handling after its id is
     * recorded.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Utils.setLastTouchViewId(view.getId());
        return false;
    }

    /**
     * This is the same key as the bar database row that setDelMark updates.
     */
    @Override
    public String getAppName() {
        return "recentapp";
    }

    @Override
    public String getBarName() {
        return getResources().getString(R.string.recentapps);
    }
}
