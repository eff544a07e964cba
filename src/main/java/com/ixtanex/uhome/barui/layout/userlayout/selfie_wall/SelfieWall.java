/*
 * Shows a bar item made of one image sized to the item. Its web content lives in a BaseWebView
 * that is created at construction but shown only through the launcher's full-screen web layout. On
 * a portrait right-scroll, the web view is placed in that layout before the base class handles the
 * scroll. setDelMark deletes this item's row from the bar database before running the base
 * handling.
 */
package com.ixtanex.uhome.barui.layout.userlayout.selfie_wall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.BaseWebView;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.common.WebOrWgtFullScreenLayout;

public class SelfieWall extends BaseFrameLayout {

    private LinearLayout mMainLinearLayout = null;
    private ImageView mImageView = null;
    private BaseWebView mWebView = null;
    private WebOrWgtFullScreenLayout mHtmlFullScreen = null;

    private static final String WEB_URL_VALUE = "http://photowall.example/selfie/wall";
  
    /**
     * The main layout must exist before the image is added to it, and the web view is created last
     * so that it is ready before any scroll.
     */
    public SelfieWall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initMainLinearLayout();

        mImageView = new ImageView(context);
        mMainLinearLayout.addView(mImageView);
        // The cast expects setMainLayout to have given the main layout LinearLayout params. Those
        // params are resized to itemWidth by itemHeight and then applied to the image.
        LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) mMainLinearLayout
                .getLayoutParams();
        fl.width = itemWidth;
        fl.height = itemHeight;
        mImageView.setLayoutParams(fl);
        mImageView.setImageResource(R.drawable.ts_bg_pic_selfcamera);
        // FIT_XY stretches the picture to fill the whole item, whatever its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        createWebView(context);
    }

    public SelfieWall(Context context) {
        this(context, null);
    }

    public SelfieWall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initMainLinearLayout() {
        // Add main layout
        if (mMainLinearLayout == null) {
            mMainLinearLayout = new LinearLayout(getContext());
        }
        setMainLayout(mMainLinearLayout, itemWidth, itemHeight, Gravity.CENTER);
    }

    @Override
    public void setDelMark() {
        LauncherApplication application = ((LauncherApplication) getContext()
                .getApplicationContext());
        BarListItemDatabase barListItemDatabase = application
                .getBarListItemDatabase();
        // This deletes the row outright, using the same key that getAppName returns, and opens and
        // closes the database around the single call.
        if (barListItemDatabase != null) {
            barListItemDatabase.open();
            //delMark is selfie_wall_pkg_name in bar info data base 
            barListItemDatabase.delete("com.ixtanex.picture.zipai");
            barListItemDatabase.close();
        }
        super.setDelMark();
    }

    /**
     * Creates the web view and sets its URL. The launcher's full-screen layout is fetched here and
     * also, if still null, in viewRightScroll.
     */
    private void createWebView(Context context) {
        mWebView = new BaseWebView(context);
        mWebView.setLoadUrl(WEB_URL_VALUE);

        if (mHtmlFullScreen == null) {
            mHtmlFullScreen = ((LauncherApplication) getContext()
                    .getApplicationContext()).getLauncher().getWebOrWgtFullScreenLayout();
        }
        mWebView.setIsSurpportSlide(true);
    }
    
    public BaseWebView getWebView(){
        return mWebView;
    }
    
    /**
     * In landscape, the method returns true without calling the superclass. In portrait, it
     * registers the full-screen layout and this item with the base class.
     */
    @Override
    public boolean viewRightScroll(Integer downX, Integer currentX,
            Boolean convertClickToScroll) {
        boolean viewRightScroll = true;
        if (!Utils.isDeviceLandscape(mContext)) {
            if( mHtmlFullScreen == null){
                mHtmlFullScreen = ((LauncherApplication) getContext()
                        .getApplicationContext()).getLauncher().getWebOrWgtFullScreenLayout();
            }
            setFullScreenView(mHtmlFullScreen);
            setBarItemView(this);
            // The web view is set as the full-screen layout's main view on every scroll, because
            // that layout comes from the launcher and other items may place their own view in it.
            mHtmlFullScreen.setMainView(mWebView);
            viewRightScroll = super.viewRightScroll(downX, currentX,
                    convertClickToScroll);
        }
        return viewRightScroll;
    }

    @Override
    public String getAppName() {
        return "com.ixtanex.picture.zipai";
    }

    @Override
    public String getBarName() {
        return getResources().getString(R.string.zipai);
    }

}
