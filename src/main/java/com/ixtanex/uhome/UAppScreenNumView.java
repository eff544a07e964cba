/*
 * Draws one indicator dot per workspace screen in a horizontal row, plus an optional leading dot
 * for the bar. initScreen rebuilds all dots and marks the current one. updateScreen later moves
 * the highlight from the old dot to the new one, rebuilding first when asked. All dots share one
 * LayoutParams whose margins shrink when the row would exceed 95% of the screen width, and
 * clicking a screen dot asks the attached Workspace to snap to that screen.
 */
package com.ixtanex.uhome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class UAppScreenNumView extends LinearLayout {
    private static String TAG = "UAppScreenNumView";

    private Context mContext;
    private Workspace mWorkspace;
    Drawable background = null;
    Drawable forwordground = null;
    public boolean isDragFlag = false;
    /** 普通状态的圆点 */
    private Drawable mNormalPic = null;
    /**
     * 表示当前屏数的边距
     */
    private int leftMargin;
    private int rightMargin;

    /**
     * Index of the highlighted dot among the screen dots, not counting the bar dot; -1 before the
     * first build.
     */
    public int mCurrentNum = -1;
    private int mScreenNum = -1;

    /** 屏幕圆点图片宽度 */
    private int ITEM_WIDTH;
    /** 屏幕圆点图片高度 */
    private int ITEM_HEIGHT;
    private boolean mhasBar = false;
    /** 布局参数 */
    LayoutParams mlp = null;
    /**
     * Dots in display order; when a bar dot exists it is at index 0 and screen i is at i + 1.
     */
    ArrayList<UAppScreenNumViewFrameLayout> childList = new ArrayList<UAppScreenNumViewFrameLayout>();

    public UAppScreenNumView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public UAppScreenNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public UAppScreenNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void init() {
        initResources();
        // Dot size is taken from the normal dot drawable's intrinsic size.
        ITEM_WIDTH = mNormalPic.getIntrinsicWidth();
        ITEM_HEIGHT = mNormalPic.getIntrinsicHeight();
        leftMargin = (int) mContext.getResources().getDimension(R.dimen.left_margin);
        rightMargin = (int) mContext.getResources().getDimension(R.dimen.right_margin);

        // This single object is passed to every addView, so margin changes apply to all dots.
        mlp = new LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
        mlp.leftMargin = leftMargin;
        mlp.rightMargin = rightMargin;
    }

    /**
     * 初始化屏幕个数
     * 
     * @param screenNum
     *            总屏幕个数
     * @param currentNum
     *            当前所在屏幕索引
     * @param hasBar
     *            是否有barui
     * 
     */
    public void initScreen(int screenNum, int currentNum, boolean hasBar) {
        int screenWidth = Launcher.getScreenWidth();

        // Margins are reset to the dimension values before each build, undoing an earlier
        // adjustLayout.
        mlp.leftMargin = leftMargin;
        mlp.rightMargin = rightMargin;
        // Example: with 20-pixel dots, 50-pixel margins and 10 screens the row needs 1200 pixels;
        // on a 1080-wide screen that exceeds 1026, so the margins are recalculated.
        if (((ITEM_WIDTH + mlp.leftMargin + mlp.rightMargin) * screenNum) > screenWidth * 0.95) {
            adjustLayout(screenNum);
        }
        // A negative current index is treated as 0.
        mCurrentNum = currentNum < 0 ? 0 : currentNum;
        mScreenNum = screenNum;
        mhasBar = hasBar;
        removeAllViews();
        childList.clear();
        setOrientation(HORIZONTAL);

        // 添加barui的圆点，主屏之外
        if (mhasBar) {
            UAppScreenNumViewFrameLayout childBar = new UAppScreenNumViewFrameLayout(
                    mContext);
            childBar.getImageViewFront().setImageDrawable(getBarUIDrawable());
            childList.add(childBar);
            addView(childBar, mlp);
        }
        for (int i = 0; i < mScreenNum; i++) {

            UAppScreenNumViewFrameLayout child = new UAppScreenNumViewFrameLayout(
                    mContext);
            // The current dot shows the current-dot image over a normal dot behind it; the others
            // show only the normal dot.
            if (i == mCurrentNum) {
                child.getImageViewBack().setImageDrawable(getNormalDrawable());
                child.getImageViewFront().setImageDrawable(getCurrentDrawable());
            } else {
                child.getImageViewFront().setImageDrawable(getNormalDrawable());
            }
            final int num = i;
            child.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mWorkspace !=null){
                        mWorkspace.snapToPage(num);
                    }
                }
            });
            childList.add(child);
            addView(child, mlp);
        }
    }

    public void adjustLayout(int screenNum) {
        int screenWidth = Launcher.getScreenWidth();
        // Splits what remains of 95% of the width into equal margins on both sides of every dot.
        // Example: a width of 1080, 20-pixel dots and 10 screens give (1026 - 200) / 20 = 41 each;
        // a negative result becomes 0.
        int margin = (int) ((screenWidth * 0.95 - ITEM_WIDTH * screenNum) / (screenNum * 2));
        mlp.leftMargin = mlp.rightMargin = margin > 0 ? margin : 0;
    }

    /**
     * 更新当前屏幕总数和所在屏幕索引
     * 
     * @param currentNum
     *            当前所在屏幕索引
     * @param screenNum
     *            总屏幕个数
     * @param refresh
     *            是否需要更新布局
     * @param hasBar
     *            是否有barui
     * 
     */
    public void updateScreen(int currentNum, int screenNum, boolean refresh, boolean hasBar) {
        int gotoIndex = currentNum;
        int totalNum = screenNum;
        // Captured before any rebuild, so with refresh the old dot is looked up by the previous
        // index in the rebuilt list.
        int oldScreen = mCurrentNum < 0 ? 0 : mCurrentNum;

        mhasBar = hasBar;
        if (refresh) {
            initScreen(totalNum, gotoIndex, mhasBar);
        }
        if (childList == null || childList.size() == 0) {
            return;
        }

        // Out-of-range targets return without changing any dot. A bar dot shifts the screens'
        // dots by one.
        int barOffset = mhasBar ? 1 : 0;
        if (gotoIndex > mScreenNum || gotoIndex + barOffset > childList.size() - 1 || gotoIndex < 0) {
            return;
        }

        if (oldScreen + barOffset > childList.size() - 1) {
            return;
        }

        // The bar dot shifts each screen dot one place to the right in childList.
        UAppScreenNumViewFrameLayout newChild = childList.get((mhasBar ? 1 : 0) + gotoIndex);

        if (newChild == null) {
            return;
        }

        UAppScreenNumViewFrameLayout oldChild = childList.get(oldScreen + (mhasBar ? 1 : 0));

        if (oldChild != null) {
            // update old child
            oldChild.getImageViewBack().setImageDrawable(getNormalDrawable());
            oldChild.getImageViewFront().setImageDrawable(getNormalDrawable());
            // update new child
            newChild.getImageViewBack().setImageDrawable(getNormalDrawable());
            newChild.getImageViewFront().setImageDrawable(getCurrentDrawable());
            // Only the two changed dots are updated; the others keep their images.
            mCurrentNum = gotoIndex;
            invalidate();
            requestLayout();
            Log.v(TAG, "gotoIndex " + gotoIndex + " totalNum " + totalNum);
        }
    }

    private void initResources() {
        mNormalPic = getNormalDrawable();
    }

    private Drawable getNormalDrawable() {
        return getResources().getDrawable(R.drawable.screen_dot_normal);
    }

    private Drawable getCurrentDrawable() {
        return getResources().getDrawable(R.drawable.screen_dot_current);
    }

    private Drawable getBarUIDrawable() {
        return getResources().getDrawable(R.drawable.screen_dot_barui);
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        // Enables and builds the cache on this view and on each child immediately.
        setDrawingCacheEnabled(enabled);
        buildDrawingCache(true);
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            view.buildDrawingCache(true);
        }
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(final boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public void setWorkspace(Workspace mWorkspace) {
        this.mWorkspace = mWorkspace;
    }

}
