/*
 * Reacts to finished system downloads, and only for the one whose id is saved under
 * update_download_id in shared preferences does it start the package installer on the downloaded
 * file. Whatever the download status, a matching id is then reset to 0, so later broadcasts for it
 * are ignored.
 */
package com.ixtanex.uhome.update.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

public class DownloadCompleteReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
		{
			SharedPreferences share = context.getSharedPreferences(
					"com.thundersotf.uhome.update_preferences",
					Context.MODE_PRIVATE);
			long updateDownloadId = share.getLong(
					"update_download_id", 0);
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if (updateDownloadId == downloadId)
			{
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);

				Cursor c = dm.query(query);
				// An empty cursor skips installation, but the stored id is still cleared below.
				if (c.moveToFirst())
				{
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c
							.getInt(columnIndex))
					{
						// Ask the system to install the downloaded package
						String uriString = c.getString(c
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Intent installIntent = new Intent();
						Uri data = Uri.parse(uriString);
						// Needed because a receiver context has no activity task to start the
						// installer in.
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setData(data);
						installIntent
								.setAction("android.intent.action.INSTALL_PACKAGE");
						context.startActivity(installIntent);
					}
				}
				// Closed whether or not a row was found or the download succeeded.
				c.close();

				SharedPreferences.Editor editor = share.edit();
				editor.putLong("update_download_id", 0);
				editor.commit();
			}
		}
	}
}
