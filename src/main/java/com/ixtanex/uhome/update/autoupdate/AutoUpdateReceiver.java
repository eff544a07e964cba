/*
 * Schedules a roughly daily update check with AlarmManager and, when a newer version is found,
 * posts a notification that opens DownloadActivity with the update details. Boot, connectivity and
 * date-change broadcasts only reschedule the alarm from the alarm_time saved in the shared update
 * preferences. The alarm broadcast starts CheckUpdateTask, which on every outcome schedules the
 * next alarm one calendar day later. alarm_time is saved only for alarms set with doSave true, so
 * catch-up and retry alarms leave the saved schedule unchanged.
 */
package com.ixtanex.uhome.update.autoupdate;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.update.activity.DownloadActivity;
import com.ixtanex.uhome.update.checkupdate.UpdInfo;
import com.ixtanex.uhome.update.utils.UpdateUtil;
import com.ixtanex.uhome.utils.NetUtil;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AutoUpdateReceiver extends BroadcastReceiver {
	private static final String TAG = "AutoUpdateReceiver";
	private static final String AUTO_CHECK_ACTION = "android.intent.action.AUTO_CHECK_VERSION";
	/**
	 * Upper bound for the random delay of the first alarm, spreading first checks over up to
	 * 300000 ms.
	 */
	private static final long RANDOM_INTERVAL = 300000L; // 5min of max random
														// delay
	private static final long CHECK_INTERVAL = 86400000;
	/**
	 * A fixed id, so a later notification replaces the earlier one.
	 */
	private static final int NOTIFICATION_ID = 1001;

	private class CheckUpdateTask extends
			AsyncTask<String, ProgressDialog, Boolean> {
		private Context ctx;

		public CheckUpdateTask(Context context) {
			ctx = context;
		}

		/**
		 * A non-200 status becomes an IOException, so it takes the same reschedule path as a
		 * network failure. Success schedules the next check a day ahead and saves it; failure
		 * schedules a day ahead without saving, so alarm_time keeps its older value.
		 */
		@Override
		protected Boolean doInBackground(String... Url) {
			boolean ret = true;
			try {
				HttpGet getRequest = new HttpGet(Url[0]);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse response = httpClient.execute(getRequest);
				UpdInfo updInfo = new UpdInfo();
				try {
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						updInfo.parser(strResult);
					} else {
						// A server error is a failed check, as a network one is.
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					}
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				SharedPreferences share = ctx.getSharedPreferences(
						"com.thundersotf.uhome.update_preferences", Context.MODE_PRIVATE);
				if (updInfo.versioncode > UpdateUtil.getVersion(ctx)) {
					// Notifies when the last notice is more than 604800000 ms (seven days) old, or
					// when this code is above pre_version_code. For example, three days after a
					// notice for code 12 with pre_version_code 12, code 12 stays silent while code
					// 13 notifies.
					if (System.currentTimeMillis()
							- share.getLong("pre_alarm_time", 0) > 604800000
							|| updInfo.versioncode > share
									.getInt("pre_version_code", 0)) {
						// show notification
						Notification notification = new Notification(
								R.drawable.ic_launcher_home,
								ctx.getString(R.string.msg_auto_update),
								System.currentTimeMillis());
						Intent autoIntent = new Intent();
						autoIntent.setClass(ctx, DownloadActivity.class);
						// PendingIntent matching ignores extras, so an existing match would keep
						// an older upd_info; the timestamp action makes each intent distinct
						// despite the shared request code 0.
						autoIntent.setAction(String.valueOf(System
								.currentTimeMillis()));
						autoIntent.putExtra("upd_info", updInfo);
						autoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						PendingIntent contentIntent = PendingIntent
								.getActivity(ctx, 0, autoIntent, PendingIntent.FLAG_IMMUTABLE);
						notification.setLatestEventInfo(ctx,
								ctx.getString(R.string.system_update),
								ctx.getString(R.string.msg_auto_update),
								contentIntent);
						NotificationManager notificationManager = (NotificationManager) ctx
								.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify(NOTIFICATION_ID,
								notification);
						SharedPreferences.Editor editor = share.edit();
						editor.putLong("pre_alarm_time",
								System.currentTimeMillis());
						editor.commit();
					}
				}
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				setAlarm(ctx, calendar.getTimeInMillis(), true);
			} catch (IOException e) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				setAlarm(ctx, calendar.getTimeInMillis(), false);
				ret = false;
				Log.e(TAG, "IO Exception.");
			} catch (Exception e) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				setAlarm(ctx, calendar.getTimeInMillis(), false);
				ret = false;
				Log.e(TAG, "Other Exception.");
			}
			return ret;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
				|| Intent.ACTION_DATE_CHANGED.equals(action)) {
			if (NetUtil.getNetworkType(context) != NetUtil.NETWORK_UNAVAILABLE) {
				Calendar calendar = Calendar.getInstance();
				long currentTime = calendar.getTimeInMillis();
				SharedPreferences share = context.getSharedPreferences(
						"com.thundersotf.uhome.update_preferences", Context.MODE_PRIVATE);
				long nextAlarmTime = share.getLong("alarm_time", 0);
				// Zero means no alarm was ever saved, so the first check is set at a random point
				// within the next five minutes and saved.
				if (nextAlarmTime == 0) {
					long startTime = currentTime
							+ (long) (RANDOM_INTERVAL * Math.random());
					setAlarm(context, startTime, true);
				} else {
					// A saved time already in the past means a check was missed. It runs five
					// seconds from now without saving, and the check then saves the next time.
					if (currentTime >= nextAlarmTime) {
						setAlarm(context, currentTime + 5000L, false);
					} else {					
						// A saved time more than a day ahead, as after the clock is set back, is
						// pulled in to one day from now and saved; otherwise nothing is changed.
						if(nextAlarmTime-currentTime>CHECK_INTERVAL){
							calendar.add(Calendar.DAY_OF_MONTH, 1);
							setAlarm(context, calendar.getTimeInMillis(), true);
						}
					}
				}
			}
		} else if (AUTO_CHECK_ACTION.equals(action)) {
			new CheckUpdateTask(context)
					.execute(new String[] { "http://update.example:9978/resource/api/uhome-app/get_resources.json" });
		}
	}

	/**
	 * Every call builds the same intent and request code, so AlarmManager.set replaces this
	 * receiver's pending alarm instead of adding a second one.
	 */
	private void setAlarm(Context context, long trigerTime, boolean doSave) {
		Intent updIntent = new Intent(AUTO_CHECK_ACTION);
		updIntent.setClass(context, AutoUpdateReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				updIntent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, trigerTime, pending);
		if (doSave) {
			SharedPreferences share = context.getSharedPreferences(
					"com.thundersotf.uhome.update_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putLong("alarm_time", trigerTime);
			editor.commit();
		}
	}
}
