/*
 * Shows the locally installed themes in a list built in code: a gray vertical column holding a
 * title bar and a ListView backed by ThemeItemDataAdapter. onCreate builds the views, then fills
 * the adapter's list from ThemeListItemDatabase with the themes whose status is CAN_APPLY or
 * APPLYED, and shows a toast about online themes. The other lifecycle methods steer the adapter's
 * ImageFetcher: onPause and finish stop it and flush its cache, and onResume restarts it and
 * redraws the rows. onDestroy or finish close the cache and detach the fetcher.
 */
package com.ixtanex.uhome.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;

import java.util.HashSet;
import java.util.List;

public class ThemeActivity extends Activity{
	/**
	 * Static handle to the most recently created ThemeActivity, assigned at the start of onCreate.
	 */
	public static ThemeActivity instance = null;
	private LinearLayout mMainLinearLayout = null;
	private LinearLayout mTopLinearLayout = null;
	private TextView mTitleView = null;
	private ListView mMainListView = null;
	private ThemeItemDataAdapter mAdapter;
	private List<BarOrThemeInfo> mLocalThemeInfoList = null;
	/**
	 * Package names of the themes put in the list; it is created lazily, so it stays null when no
	 * local theme is found.
	 */
	private HashSet<String> mLocalThemePkgNameSet = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		mMainLinearLayout = new LinearLayout(this);
		mMainLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mMainLinearLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
		mMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		addContentView(mMainLinearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		mTopLinearLayout = new LinearLayout(this);
		mTopLinearLayout.setBackgroundResource(R.drawable.theme_titlebar);
		mTopLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTopLinearLayout.setGravity(Gravity.CENTER);
		mMainLinearLayout.addView(mTopLinearLayout);
		// The cast holds because addView has just given the bar LinearLayout.LayoutParams from its
		// parent; before addView, getLayoutParams would return null. The title and the list below
		// follow the same order.
		LinearLayout.LayoutParams mTopLayoutParams = (LinearLayout.LayoutParams)(mTopLinearLayout.getLayoutParams());
		mTopLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		mTopLayoutParams.height = Utils.dipValue2PxValue(50);
		mTopLayoutParams.gravity = Gravity.CENTER;
		mTopLinearLayout.setLayoutParams(mTopLayoutParams);
		
		mTitleView = new TextView(this);
		mTitleView.setText(R.string.utheme_name);
		mTitleView.setTextColor(Color.parseColor("#000000"));
		mTitleView.setTextSize(18);
		mTopLinearLayout.addView(mTitleView);
		LinearLayout.LayoutParams mTitleViewLayoutParams = (LinearLayout.LayoutParams)(mTitleView.getLayoutParams());
		mTitleViewLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		mTitleViewLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		mTitleViewLayoutParams.gravity = Gravity.CENTER;
		mTitleView.setLayoutParams(mTitleViewLayoutParams);
		
		mMainListView = new ListView(this);
		mMainListView.setDivider(this.getResources().getDrawable(R.drawable.ts_list_line));
		mMainListView.setBackgroundColor(Color.parseColor("#F2F2F2"));
		mMainLinearLayout.addView(mMainListView);
		LinearLayout.LayoutParams mMainListViewLayoutParams = (LinearLayout.LayoutParams)(mMainListView.getLayoutParams());
		mMainListViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		mMainListViewLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mMainListViewLayoutParams.gravity = Gravity.TOP  | Gravity.CENTER_HORIZONTAL;
		mMainListView.setLayoutParams(mMainListViewLayoutParams);
		
		// The adapter must exist before getLocalThemeData runs, because that method writes
		// straight into the adapter's list.
		mAdapter = new ThemeItemDataAdapter(this);
		mMainListView.setAdapter(mAdapter);
		mMainListView.invalidateViews();
		
		getLocalThemeData();
		Toast.makeText(this, R.string.utheme_online_not_support, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Re-enables image loading that onPause told the fetcher to abandon, and marks the theme
	    // that was applied meanwhile.
	    if (mAdapter != null && mAdapter.getImageFetcher() != null) {
			mAdapter.getImageFetcher().setExitTasksEarly(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    if (mAdapter != null && mAdapter.getImageFetcher() != null) {
			// Clears the pause flag before telling running loads to exit early and flushing the
			// cache; onResume turns exit-early off again.
			mAdapter.getImageFetcher().setPauseWork(false);
			mAdapter.getImageFetcher().setExitTasksEarly(true);
			mAdapter.getImageFetcher().flushCache();
		}
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // This block runs only when the activity is destroyed without finish, because finish
	    // closes the same cache and sets mAdapter to null.
	    if (mAdapter != null && mAdapter.getImageFetcher() != null) {
			mAdapter.getImageFetcher().closeCache();
			mAdapter.setImageFetcher(null);
		}
	}

	@Override
	public void finish() {
	    // Does the onPause and onDestroy cleanup in one step; once mAdapter is null, the onPause
	    // and onDestroy calls that follow skip their fetcher work.
	    super.finish();
	    if (mAdapter != null && mAdapter.getImageFetcher() != null) {
			mAdapter.getImageFetcher().setPauseWork(false);
			mAdapter.getImageFetcher().setExitTasksEarly(true);
			mAdapter.getImageFetcher().flushCache();
			mAdapter.getImageFetcher().closeCache();
			mAdapter.setImageFetcher(null);
		}
		mAdapter = null;
	}
	
	private void getLocalThemeData() {
		// getLocalThemeList opens and closes the database itself.
		ThemeListItemDatabase db = ((LauncherApplication)getApplicationContext()).getThemeListItemDatabase();
		mLocalThemeInfoList = db.getLocalThemeList();
		if(mLocalThemeInfoList != null && mLocalThemeInfoList.size() > 0) {
			for (int i = 0; i < mLocalThemeInfoList.size(); i ++) {
				mAdapter.createBarOrThemeInfoList();
				// Themes go into the adapter's list in database order; no notifyDataSetChanged is
				// needed because this runs in onCreate, before the list is first laid out.
				mAdapter.getBarOrThemeInfoList().add(mLocalThemeInfoList.get(i));
				if(mLocalThemePkgNameSet == null) {
					mLocalThemePkgNameSet = new HashSet<String>();
				}
				mLocalThemePkgNameSet.add(mLocalThemeInfoList.get(i).pkgName);
			}
		}
	}
}
