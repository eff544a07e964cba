package com.ixtanex.uhome.barui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.barui.layout.DragListView;

/**
 * A bar item: its face on the bar, and the full-screen page that slides in from it.
 */
public class BaseFrameLayout extends FrameLayout implements BackKeyPressBroadcastReciver.Callbacks {
    /** True while an item's page slides in or out by itself. */
    public static boolean isAutoScrollOfBarItem = false;

    protected Context mContext;
    /** The size of one item on the bar, in pixels. */
    protected int itemWidth;
    protected int itemHeight;
    /** The padding of an item's title, in pixels. */
    protected int barTitleLeft;
    protected int barTitleTop;
    protected int viewGroupId = -1;

    private LinearLayout mMainContainer;
    private View mFullScreenView;
    private BaseFrameLayout mBarItemView;

    public BaseFrameLayout(Context context) {
        this(context, null);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        itemWidth = Utils.getItemWidth(Launcher.getScreenWidth(), Utils.isDeviceLandscape(context));
        itemHeight = Utils.getItmeHeight(context, LauncherApplication.isScreenLarge());
        barTitleLeft = Utils.dipValue2PxValue(10);
        barTitleTop = Utils.dipValue2PxValue(6);
    }

    /** Shows main as the item's face, w by h pixels, inside an inner LinearLayout. */
    protected void setMainLayout(LinearLayout main, int w, int h, int gravity) {
        if (mMainContainer == null) {
            mMainContainer = new LinearLayout(mContext);
            addView(mMainContainer, 0, new FrameLayout.LayoutParams(w, h));
        }
        mMainContainer.setGravity(gravity);
        mMainContainer.removeAllViews();
        mMainContainer.addView(main, new LinearLayout.LayoutParams(w, h));
    }

    public void setViewGroupId(int id) {
        viewGroupId = id;
    }

    public int getViewGroupId() {
        return viewGroupId;
    }

    /** The item's key in bar.db and in the saved bar order. */
    public String getAppName() {
        return "";
    }

    /** The item's name as the user sees it. */
    public String getBarName() {
        return "";
    }

    /** Runs before the item is removed from the bar: it lets go of its page. */
    public void setDelMark() {
        mFullScreenView = null;
        mBarItemView = null;
    }

    public void setFullScreenView(View fullScreenView) {
        mFullScreenView = fullScreenView;
    }

    public void setBarItemView(BaseFrameLayout barItemView) {
        mBarItemView = barItemView;
    }

    /**
     * Opens the item's page as far as the finger moved right from downX. A tap
     * (convertClickToScroll), the finger's lifting or the screen's going off lets the page slide
     * the rest of the way by itself. Returns false when the item has no page to show.
     */
    public boolean viewRightScroll(Integer downX, Integer currentX, Boolean convertClickToScroll) {
        if (!(mFullScreenView instanceof FullScreenView) || FullScreenView.isFullScreenAutoSrolling()) {
            return false;
        }
        FullScreenView page = (FullScreenView) mFullScreenView;
        page.scrollOpenTo(currentX - downX);
        if (convertClickToScroll || DragListView.isUpEvent || DragListView.isScreenOff) {
            DragListView.isScreenOff = false;
            isAutoScrollOfBarItem = true;
            page.finishScroll();
        }
        return true;
    }

    /** The back key closes the page that this item opened. */
    @Override
    public void backPressAction() {
        if (mFullScreenView instanceof FullScreenView) {
            ((FullScreenView) mFullScreenView).backPressAction();
        }
    }
}
