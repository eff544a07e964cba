/*
 * Shows one theme, passed in the launching intent as a serialized BarOrThemeInfo, with a single
 * button whose meaning follows that info's status. onCreate builds the views, then registers for
 * the copy-completed broadcast. updateButton derives the label and enabled state from mInfo.status
 * each time the status changes: on that broadcast, when a download is queued, and at creation. A
 * click either applies an installed theme, updating the theme database, preferences and launcher
 * before ThemeUtil applies it, or queues the package with DownloadManager and marks it as
 * downloading. onDestroy unregisters the receiver.
 */
package com.ixtanex.uhome.theme;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.http.Download;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.utils.NetUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * A theme's details: its name, size and previews, and Apply, or Download for a theme whose
 * package is not installed. Its views are built in code, like ThemeActivity's.
 */
public class ThemeDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * Shown in this order, left to right.
	 */
	private static final int[] DEFAULT_THEME_PREVIEWS = { R.raw.theme_default1, R.raw.theme_default2, R.raw.theme_default3 };

	private BarOrThemeInfo mInfo;
	private Button mButton;

	/** The package that this screen downloads was unzipped and copied: it can be applied. */
	private final BroadcastReceiver mCopyCompletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast arrives for any theme package, so only one whose name matches this
			// screen's package changes the button.
			if (mInfo.pkgName.equals(intent.getStringExtra(ThemeUtil.ACTION_INFO_PKG_NAME))) {
				mInfo.status = ThemeListItemDatabase.THEME_STATUS_CAN_APPLY;
				updateButton();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later method reads mInfo, so the intent must carry it.
		mInfo = (BarOrThemeInfo) getIntent().getSerializableExtra(ThemeUtil.THEME_DETAIL);

		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(Color.parseColor("#F2F2F2"));
		setContentView(main);

		LinearLayout top = new LinearLayout(this);
		top.setBackgroundResource(R.drawable.theme_titlebar);
		top.setGravity(Gravity.CENTER_VERTICAL);
		main.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipValue2PxValue(50)));
		ImageView back = new ImageView(this);
		back.setImageResource(R.drawable.theme_xiangqing_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top.addView(back);
		top.addView(newText(getString(R.string.utheme_name_detail), 18));

		main.addView(newText(mInfo.themeName + "  " + mInfo.themePkgSize, 16));

		HorizontalScrollView scroll = new HorizontalScrollView(this);
		LinearLayout previews = new LinearLayout(this);
		scroll.addView(previews);
		// Zero height with weight 1 gives the previews whatever space the title, the name and the
		// button leave, which keeps the button at the bottom.
		main.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		addPreviews(previews);

		mButton = new Button(this);
		mButton.setTextColor(Color.WHITE);
		mButton.setOnClickListener(this);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = Utils.dipValue2PxValue(12);
		buttonParams.setMargins(margin, margin, margin, margin);
		main.addView(mButton, buttonParams);
		// Runs only after mButton and mInfo are set, because it reads both.
		updateButton();

		// Registered after the button exists, since the receiver calls updateButton.
		registerReceiver(mCopyCompletedReceiver, new IntentFilter(ThemeUtil.ACTION_THEME_PKG_COPY_COMPLETED));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mCopyCompletedReceiver);
	}

	private TextView newText(String text, int size) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(Color.BLACK);
		view.setTextSize(size);
		int padding = Utils.dipValue2PxValue(8);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}

	/**
	 * The default theme's previews are raw resources; an installed theme's are the files of its
	 * preview folder, in name order.
	 */
	private void addPreviews(LinearLayout previews) {
		if (ThemeUtil.DEFAULT_THEME.equals(mInfo.pkgName)) {
			for (int id : DEFAULT_THEME_PREVIEWS) {
				newPreview(previews).setImageResource(id);
			}
			return;
		}
		// The folder is THEME_LOCAL_PATH + pkgName + "/" + PREVIEW_DIR_NAME. A null list leaves
		// the row of previews empty.
		List<String> files = ThemeUtil.getFiles(ThemeUtil.THEME_LOCAL_PATH + mInfo.pkgName + "/" + ThemeUtil.PREVIEW_DIR_NAME);
		if (files == null) {
			return;
		}
		// The sort is by string, so "p10.png" comes before "p2.png".
		Collections.sort(files);
		for (String file : files) {
			newPreview(previews).setImageBitmap(ThemeUtil.getBitmapFromFilePath(file));
		}
	}

	private ImageView newPreview(LinearLayout previews) {
		ImageView preview = new ImageView(this);
		int padding = Utils.dipValue2PxValue(8);
		preview.setPadding(padding, padding, padding, padding);
		previews.addView(preview);
		return preview;
	}

	private boolean isInstalled() {
		// A theme counts as installed when it can be applied or is already applied.
		return mInfo.status == ThemeListItemDatabase.THEME_STATUS_CAN_APPLY || mInfo.status == ThemeListItemDatabase.THEME_STATUS_APPLYED;
	}

	/** Apply, Applied (the current theme), Download or Downloading. */
	private void updateButton() {
		boolean enabled;
		if (isInstalled()) {
			// The current theme gets a disabled Applied button, so apply is never started for it.
			enabled = !ThemeUtil.getCurrentThemeName(this).equals(mInfo.pkgName);
			mButton.setText(enabled ? R.string.utheme_apply : R.string.utheme_apply_completed);
		} else {
			// Only a download in progress disables the button.
			enabled = mInfo.status != ThemeListItemDatabase.THEME_STATUS_DOWNLOADING;
			mButton.setText(enabled ? R.string.utheme_download : R.string.utheme_downloading);
		}
		mButton.setEnabled(enabled);
		mButton.setBackgroundResource(enabled ? R.drawable.theme_btn_apply : R.drawable.theme_btn_disable);
	}

	@Override
	public void onClick(View v) {
		// A click arrives only while the button is enabled, that is, for a non-current installed
		// theme or a theme that is not downloading.
		if (isInstalled()) {
			apply();
		} else {
			download();
		}
	}

	/**
	 * Saves the theme as the current one, moves the applied mark, flags the launcher for a
	 * rebuild and sets the wallpaper; ThemeUtil finishes this screen when the wallpaper is set.
	 */
	private void apply() {
		// A second apply while one is running is dropped.
		if (ThemeUtil.getIsApplyRunning()) {
			return;
		}
		LauncherApplication app = (LauncherApplication) getApplication();
		ThemeListItemDatabase db = app.getThemeListItemDatabase();
		db.open();
		// The current theme is demoted before the new one is marked, so the applied mark moves
		// from the old theme to this one.
		db.update(ThemeUtil.getCurrentThemeName(this), ThemeListItemDatabase.THEME_STATUS_CAN_APPLY);
		db.update(mInfo.pkgName, ThemeListItemDatabase.THEME_STATUS_APPLYED);
		db.close();
		// commit writes synchronously, so the new name is saved before the launcher rebuild is
		// requested.
		getSharedPreferences(ThemeUtil.THEME_SHAREDPREFERENCES, MODE_PRIVATE).edit()
				.putString(ThemeUtil.CURRENT_THEME_NAME, mInfo.pkgName).commit();
		// Without a running launcher there is nothing to rebuild: the next one reads the theme.
		if (app.getLauncher() != null) {
			ThemeUtil.restartLauncher(this, false);
		}
		// The button stays disabled while the theme is applied.
		mButton.setText(R.string.utheme_applying);
		mButton.setEnabled(false);
		ThemeUtil.ApplyTheme(this, mInfo.pkgName);
	}

	/**
	 * Fetches the theme's package to <save path>/<pkgName>.zip, where ThemeDownloadRecevier
	 * unzips it when DownloadManager reports it complete.
	 */
	private void download() {
		final ThemeListItemDatabase db = ((LauncherApplication) getApplication()).getThemeListItemDatabase();
		// Refuses a new download when the database reports too many already running.
		if (db.isDownloadingTooMore()) {
			Toast.makeText(this, R.string.utheme_has_too_more_downloading, Toast.LENGTH_SHORT).show();
			return;
		}
		// A false return means nothing was started, and the user is told there is no network.
		boolean started = NetUtil.doDownload(this, new Download() {
			@Override
			public void download() {
				File zip = new File(ThemeUtil.THEME_SD_CORD_SAVE_PATH, mInfo.pkgName + ".zip");
				// Creates the save folder if needed and removes any zip left by an earlier
				// download of this package.
				zip.getParentFile().mkdirs();
				zip.delete();
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mInfo.themePkgDownloadUrl));
				request.setDestinationUri(Uri.fromFile(zip));
				// The enqueue id is stored with the package name, so the completed download can be
				// matched to its theme.
				long id = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
				ThemeDownloadManager.sThemeDownloadInfos.add(new ThemeDownloadInfo(id, mInfo.pkgName));
				mInfo.status = ThemeListItemDatabase.THEME_STATUS_DOWNLOADING;
				db.open();
				// update returns false when the theme has no row yet; in that case the whole info
				// is inserted, already carrying the downloading status.
				if (!db.update(mInfo.pkgName, mInfo.status)) {
					db.insert(mInfo);
				}
				db.close();
				// The button now reads Downloading and is disabled until the copy-completed
				// broadcast arrives.
				updateButton();
			}
		});
		if (!started) {
			Toast.makeText(this, R.string.utheme_no_network, Toast.LENGTH_SHORT).show();
		}
	}
}
