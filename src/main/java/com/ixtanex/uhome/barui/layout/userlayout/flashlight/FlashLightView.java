/*
 * Flashlight bar item built from a main linear layout holding a themed background frame and a
 * white title. On a rightward scroll in portrait, it hands the launcher's shared flashlight
 * full-screen view and itself to the base class before delegating the scroll. In landscape the
 * scroll is not passed on and the method reports true. Deleting the item marks the "flashlight"
 * row as not installed in the bar item database before the base delete handling runs.
 */
package com.ixtanex.uhome.barui.layout.userlayout.flashlight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.theme.ThemeUtil;

public class FlashLightView extends BaseFrameLayout implements View.OnTouchListener {
    private static final String TAG = "FlashLightView";

    private LinearLayout mMainLinearLayout = null;

    private FrameLayout mContainerLayout = null;
    private TextView mTitleText = null;
    private View mFlashLightFullScreenView = null;

    public FlashLightView(Context context) {
        this(context, null);
    }

    public FlashLightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashLightView(Context context, AttributeSet attrs,int defstyle) {
        super(context, attrs,defstyle);
        initMainLinearLayout();
        initLayout(context);
    }

    /**
     * Must run before initLayout, which adds its container to mMainLinearLayout; the size comes
     * from the base class's itemWidth and itemHeight.
     */
    private void initMainLinearLayout(){
        if (mMainLinearLayout == null) {
            mMainLinearLayout = new LinearLayout(getContext());
        }
        setMainLayout(mMainLinearLayout, itemWidth,itemHeight, Gravity.CENTER);
    }

    /**
     * A non-default theme supplies the background image from its own files, and the default theme
     * uses the bundled drawable.
     */
    private void initLayout(Context context){
        //先初始化子布局
        if (mContainerLayout == null){
            mContainerLayout = new FrameLayout(getContext());
            if (!ThemeUtil.currentThemeIsDefault(context)) {
                mContainerLayout.setBackgroundDrawable(ThemeUtil.getThemePhotoForBarBg(mContext,
                        ThemeUtil.BAR_RESOURCE_LOCAL_TYPE,
                        ThemeUtil.getCurrentThemeName(context),
                        "ts_shoutiantong_bg.png"));
            } else {
                mContainerLayout.setBackgroundResource(R.drawable.bar_shoudiantong);
            }
        }
        mMainLinearLayout.addView(mContainerLayout);
        // The container fills the main layout in both directions.
        LinearLayout.LayoutParams llContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mContainerLayout.setLayoutParams(llContainer);

        mTitleText = new TextView(context);
        mContainerLayout.addView(mTitleText);
        mTitleText.setText(R.string.flashlight)  ;
        mTitleText.setTextSize(18);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setGravity(Gravity.CENTER);
        // The title uses the base class's barTitleLeft and barTitleTop spacing, with matching side
        // margins, and is pinned to the top-left of the container.
        mTitleText.setPadding(barTitleLeft,barTitleTop,barTitleLeft,0);
        FrameLayout.LayoutParams llTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        llTitle.leftMargin = llTitle.rightMargin = barTitleLeft;
        llTitle.gravity = Gravity.LEFT | Gravity.TOP;
        mTitleText.setLayoutParams(llTitle);
    }

    @Override
    public boolean viewRightScroll(Integer downX, Integer currentX, Boolean convertClickToScroll) {
        // Stays true in landscape, where no full-screen view is set up and the base scroll is not
        // called.
        boolean scrollResult = true;
        if (!Utils.isDeviceLandscape(mContext)) {
            // Fetched from the launcher on the first portrait scroll and cached for later scrolls.
            if (null == mFlashLightFullScreenView) {
                mFlashLightFullScreenView = ((LauncherApplication)mContext.getApplicationContext()).getLauncher().getFlashLightFullScreenView();
            }
            // The full-screen view and this bar item are set on each scroll, before the base class
            // handles it.
            setFullScreenView(mFlashLightFullScreenView);

            setBarItemView(this);
            scrollResult = super.viewRightScroll(downX, currentX, convertClickToScroll);
        }
        return scrollResult;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Never consumes the touch.
        return false;
    }

    @Override
    public void setDelMark(){
        // Marks the "flashlight" row not installed before the base handling runs. When there is no
        // database, only the base handling runs.
        BarListItemDatabase db = ((LauncherApplication)getContext().getApplicationContext()).getBarListItemDatabase();
        if (db != null){
            db.open();
            db.update("flashlight", BarOrThemeInfo.ITEM_NOT_INSTALLED);
            db.close();
        }
        super.setDelMark();
    }

    @Override
    public String getAppName() {
        return "flashlight";
    }

    @Override
    public String getBarName() {
        // Unlike getAppName, this is the localized display string.
        return getResources().getString(R.string.flashlight) ;
    }

}
