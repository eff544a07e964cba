/*
 * Shows an installed light app as a bar item: a background image, an optional centered name over
 * it, and a web view for the app's page. Nothing is built until setBarInfo supplies the install
 * record. Only when the install directory holds the background picture is the web view created and
 * the item placed in the drag list adapter, under a new id or the one passed in. In portrait a
 * right scroll hands the web view to the launcher's shared full-screen layout. Deleting the item
 * removes its database row and its whole install directory.
 */
package com.ixtanex.uhome.barui.layout.userlayout.lightApps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.BaseWebView;
import com.ixtanex.uhome.barui.common.UninstallView;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.common.WebOrWgtFullScreenLayout;
import com.ixtanex.uhome.barui.layout.AddBarItemViewLayout;
import com.ixtanex.uhome.barui.layout.DragListAdapter;
import com.ixtanex.uhome.barui.layout.DragListView;
import com.ixtanex.uhome.barui.store.BarOrThemeContants;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;

import java.io.File;

public class LightAppView extends BaseFrameLayout {
	private static final String TAG = "DownloadView";
	private static final String BACKGROUD_PHOTO_NAME = "/bgPhoto.png";
	private LinearLayout mMainLinearLayout = null;
	private FrameLayout mFrameLayout = null;
	private ImageView mImageView = null;
	private TextView barNameView = null;
	/**
	 * Address handed to the web view. It is empty until createAndAddItem sets it, which happens
	 * just before the web view is built.
	 */
	public String urlValue = "";
	private BaseWebView mWebView = null;
	private DragListAdapter mAdapter = null;
	private BarOrThemeInfo mInfo = null;
	private FrameLayout.LayoutParams fl = null;
	private WebOrWgtFullScreenLayout mHtmlFullScreen = null;

	public LightAppView(Context context) {
		this(context, null);
	}

	public LightAppView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The frame fills the main layout and stacks two children. The image is sized to the item. The
	 * name label wraps its text and is centered over the image.
	 */
	public LightAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMainLinearLayout();
		mFrameLayout = new FrameLayout(context);
		mMainLinearLayout.addView(mFrameLayout);
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mFrameLayout
				.getLayoutParams();
		ll.width = LinearLayout.LayoutParams.MATCH_PARENT;
		ll.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mFrameLayout.setLayoutParams(ll);
		mImageView = new ImageView(context);
		mFrameLayout.addView(mImageView);
		fl = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
		fl.width = itemWidth;
		fl.height = itemHeight;
		mImageView.setLayoutParams(fl);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		barNameView = new TextView(context);
		barNameView.setGravity(Gravity.CENTER);
		barNameView.setTextColor(Color.WHITE);
		barNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		mFrameLayout.addView(barNameView);
		fl = (FrameLayout.LayoutParams) barNameView.getLayoutParams();
		fl.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		fl.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		fl.gravity = Gravity.CENTER;
		barNameView.setLayoutParams(fl);
	}

	/**
	 * The name is shown only for records flagged isPreIcon. The background is read from
	 * indexFilePath plus "/bgPhoto.png", e.g. "/data/app1/bgPhoto.png". If that file is missing,
	 * the image stays empty and createAndAddItem is skipped, so no web view exists and the item is
	 * not added to the adapter.
	 */
	public void setBarInfo(BarOrThemeInfo info, DragListAdapter adapter,
			int itemId) {
		this.mInfo = info;
		this.mAdapter = adapter;
		if (info.isPreIcon) {
			barNameView.setText(info.barName);
		} else {
			barNameView.setText("");
		}
		final String bgPhotoName = mInfo.indexFilePath + BACKGROUD_PHOTO_NAME;
		File f = new File(bgPhotoName);
		if (f.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(bgPhotoName);
			mImageView.setImageBitmap(bm);
			createAndAddItem(itemId);
		}
	}

	private void createAndAddItem(int itemId) {
		if (mInfo.type == BarOrThemeContants.ITEM_TYPE_WEB) {
			urlValue = mInfo.webUrl;
		} else {
			urlValue = "file://" + mInfo.indexFilePath + "/index.html";
		}
		createWebView(getContext(), mInfo.type);
		if (mAdapter != null) {
			// An itemId of -1 marks a newly installed item (or one of a bar with no saved order,
			// built before the list has its adapter): it takes the first id from 7 on that no
			// item holds. A new install is saved in the order so that it comes back after a
			// restart.
			if (itemId == -1) {
				setViewGroupId(Utils.getCanEmployBarItemId());
				mAdapter.addItem(this);
				DragListView dv = ((LauncherApplication) getContext()
						.getApplicationContext()).getDragListView();
				// Scrolls the list to its last row so the added item is in view.
				dv.setSelection(mAdapter.getCount() - 1);
				if (dv.getAdapter() != null) {
					dv.saveItemOrder();
				}
				// Only when the list is unlocked is the uninstall view set on the new last row.
				// The add-item panel is refreshed only while it is visible.
				if (!Utils.getIsLockListView()) {
					UninstallView.setUnInstallAppViewVisible(mAdapter,
							mAdapter.getCount() - 1,
							View.VISIBLE);
					AddBarItemViewLayout addItemView = ((LauncherApplication) getContext()
							.getApplicationContext()).getLauncher()
							.getAddBarItemView();
					if (addItemView != null
							&& addItemView.getVisibility() == View.VISIBLE) {
						addItemView.notifyAdapter();
					}
				}
			} else {
				setViewGroupId(itemId);
				mAdapter.addItem(this);
			}
		}
	}

	public BaseWebView getWebView() {
		return mWebView;
	}

	private void initMainLinearLayout() {
		if (mMainLinearLayout == null) {
			mMainLinearLayout = new LinearLayout(getContext());
		}

		setMainLayout(mMainLinearLayout, itemWidth, itemHeight, Gravity.CENTER);
	}
	
	@Override
	public int getViewGroupId() {
		return viewGroupId;
	}

	@Override
	public void setDelMark() {
		BarListItemDatabase bldb = ((LauncherApplication) getContext()
				.getApplicationContext()).getBarListItemDatabase();
		if (bldb != null) {
			bldb.open();
			bldb.delete(mInfo.pkgName);
			bldb.close();
		}
		if (mInfo != null && mInfo.indexFilePath != null
				&& mInfo.indexFilePath.length() != 0) {
			Log.v(TAG, "Delete bar install directory = " + mInfo.indexFilePath);
			deleteDirectory(mInfo.indexFilePath);
		}
		super.setDelMark();
	}

	/**
	 * Returns true only when the path was an existing regular file on which delete was called.
	 * Directories and missing paths give false.
	 */
	private boolean deleteFile(String filePath) {
		boolean flag = false;
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * Deletes depth first: each file, then each subdirectory by recursion. It stops at the first
	 * child that reports false, and in that case the directory itself is kept. The separator is
	 * appended only when absent. A missing path or a plain file returns false. The result is true
	 * only when no child reported false and the directory itself was deleted.
	 */
	private boolean deleteDirectory(String filePath) {
		boolean flag = false;
		if (!filePath.endsWith(File.separator)) {
			filePath += File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the record's slide flag and the current urlValue, so it must run after urlValue is
	 * set. Each call replaces the previous web view.
	 */
	private void createWebView(Context context, int type) {
		mWebView = new BaseWebView(context);
		mWebView.setIsSurpportSlide(mInfo.isSupportSlide);
		mWebView.setLoadUrl(urlValue);
		mWebView.setWebViewType(type);
	}

	/**
	 * Follows the same rule as the fixed game item. In landscape it returns true without the base
	 * scroll. In portrait the shared full-screen layout is fetched once, and this item's web view
	 * becomes its main view before the base scroll.
	 */
	@Override
	public boolean viewRightScroll(Integer downX, Integer currentX,
			Boolean convertClickToScroll) {
		if (!Utils.isDeviceLandscape(mContext)) { // 不是横屏模式
			if (mHtmlFullScreen == null) {
				mHtmlFullScreen = ((LauncherApplication) mContext
						.getApplicationContext()).getLauncher()
						.getWebOrWgtFullScreenLayout();
			}
			setFullScreenView(mHtmlFullScreen);
			setBarItemView(this);
			mHtmlFullScreen.setMainView(mWebView);
			return super.viewRightScroll(downX, currentX, convertClickToScroll);
		}
		return true;
	}
	
	/**
	 * Needs setBarInfo first, since mInfo stays null until then.
	 */
	@Override
	public String getAppName() {
		return mInfo.pkgName;
	}
	
	@Override
	public String getBarName() {
		return mInfo.barName;
	}
}
