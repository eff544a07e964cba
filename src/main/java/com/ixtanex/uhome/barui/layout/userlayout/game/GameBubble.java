/*
 * Shows a fixed game as a bar item: a background image that fills the tile, and a web view set to
 * a constant game address. The web view is built once in the constructor. It is only shown when a
 * right scroll in portrait hands it to the launcher's shared full-screen layout, after which the
 * base class runs the scroll. Removing the item also drops its row from the bar item database,
 * keyed by the constant app name.
 */
package com.ixtanex.uhome.barui.layout.userlayout.game;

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

public class GameBubble extends BaseFrameLayout {
	private static final String WEB_URL_VALUE = "http://games.example/bubble";
	private LinearLayout mMainLinearLayout = null;
	private ImageView mImageView = null;
	private BaseWebView mWebView = null;
	private WebOrWgtFullScreenLayout mHtmlFullScreen = null;

	public GameBubble(Context context) {
		this(context, null);
	}
	
	public GameBubble(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The main layout must exist before the image is added to it. The image takes the item width
	 * and height with FIT_XY, so the background is stretched to the tile exactly.
	 */
	public GameBubble(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMainLinearLayout();
		mImageView = new ImageView(context);
		mMainLinearLayout.addView(mImageView);
		LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams)mMainLinearLayout.getLayoutParams();
		fl.width = itemWidth;
		fl.height = itemHeight;
		mImageView.setLayoutParams(fl);
		mImageView.setImageResource(R.drawable.ts_bar_game_bubble_item_bg);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		createWebView(context);
	}
	
	private void initMainLinearLayout() {
		if (mMainLinearLayout == null) {
			mMainLinearLayout = new LinearLayout(getContext());
		}
		setMainLayout(mMainLinearLayout, itemWidth, itemHeight, Gravity.CENTER);
	}
	
	@Override
	public void setDelMark() {
		BarListItemDatabase bldb = ((LauncherApplication) getContext()
				.getApplicationContext()).getBarListItemDatabase();
		if (bldb != null) {
			bldb.open();
			bldb.delete(getAppName());
			bldb.close();
		}
		super.setDelMark();		
	}
	
	private void createWebView(Context context) {
		mWebView = new BaseWebView(context);
		mWebView.setLoadUrl(WEB_URL_VALUE);
		mWebView.setIsSurpportSlide(true);
		mWebView.setWebViewType(BaseWebView.TYPE_WEB);
	}
	
	public BaseWebView getWebView() {
		return mWebView;
	}
	
	@Override
	public boolean viewRightScroll(Integer downX, Integer currentX, Boolean convertClickToScroll) {
		if (!Utils.isDeviceLandscape(mContext)) {	//不是横屏模式
			if (mHtmlFullScreen == null) {
				mHtmlFullScreen = ((LauncherApplication)mContext.getApplicationContext()).getLauncher().
											getWebOrWgtFullScreenLayout();
			}
			setFullScreenView(mHtmlFullScreen);
			setBarItemView(this);
			mHtmlFullScreen.setMainView(mWebView);
			return super.viewRightScroll(downX, currentX, convertClickToScroll);
		}
		return true;
	}
	
	@Override
	public String getAppName() {
		return "com.ixtanex.game.aixiaochu";
	}
	
	@Override
	public String getBarName() {
		return getResources().getString(R.string.aixiaochu);
	}
}
