/*
 * Handles the system's download-complete broadcast for theme packages. It asks DownloadManager for
 * the finished download's status and, only on success, looks the ID up in
 * ThemeDownloadManager.sThemeDownloadInfos. A matching entry's zip is unpacked and then either
 * copied into app storage by ThemeUtil.CopyFileToData or set back to THEME_STATUS_DEFAULT in the
 * database. In both cases the entry is then removed from the list.
 */
package com.ixtanex.uhome.theme;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.Utilities;

public class ThemeDownloadRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		String action = intent.getAction();

		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// A broadcast without the extra yields ID 0, which the loop matches only if a stored
			// entry also has ID 0.
			long downloadedPackageId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query queryObj = new DownloadManager.Query();
			queryObj.setFilterById(downloadedPackageId);
			Cursor c = dm.query(queryObj);
			// A download that failed or is unknown leaves its entry in the list untouched.
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
					if (ThemeDownloadManager.sThemeDownloadInfos.size() > 0) {
						for (int i = 0; i < ThemeDownloadManager.sThemeDownloadInfos.size(); i++) {
							ThemeDownloadInfo info = ThemeDownloadManager.sThemeDownloadInfos.get(i);
							if (info.getDownload_ID() == downloadedPackageId) {
								// The archive is expected at <save path>/<pkgName>.zip and is
								// extracted into the same directory. A package that did not unpack
								// whole is not copied, and the theme goes back to not downloaded.
								if (Utilities.unZip(ThemeUtil.THEME_SD_CORD_SAVE_PATH + "/" + info.getTheme_pkg_name() + ".zip", ThemeUtil.THEME_SD_CORD_SAVE_PATH)) {
								  	// The destination is the same private folder from which
								  	// ThemeItemDataAdapter reads theme index images.
								  	new ThemeUtil.CopyFileToData(context, ThemeUtil.THEME_WALLPAPER_SAVE_PATH,
									  		"/data/data/com.ixtanex.uhome/theme/", info.getTheme_pkg_name()).execute();
								} else {
									ThemeListItemDatabase db = ((LauncherApplication) context.getApplicationContext()).getThemeListItemDatabase();
									db.open();
									db.update(info.getTheme_pkg_name(), ThemeListItemDatabase.THEME_STATUS_DEFAULT);
									db.close();
								}
							  	ThemeDownloadManager.sThemeDownloadInfos.remove(info);
							}
						}
					}
				}
			}
			c.close();
		}
	}
}
