/*
 * Shows the release notes of an available update and hands the package download to the system
 * DownloadManager. The update details come either from a serialized "upd_info" intent extra or,
 * when that is missing, from a background CheckUpdateTask. That task posts its result to
 * updateHandler, which dismisses the loading dialog and either renders the notes or shows the
 * no-network dialog. The download button checks the network type first and asks before using
 * mobile data; it then enqueues the request, stores the download id and finishes. Leaving by the
 * back control, the back key or the download button records the offered version code, which
 * AutoUpdateReceiver reads when deciding whether to notify again.
 */
package com.ixtanex.uhome.update.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.preference.Preferences;
import com.ixtanex.uhome.update.checkupdate.UpdInfo;
import com.ixtanex.uhome.update.utils.UpdateUtil;
import com.ixtanex.uhome.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DownloadActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "DownloadActivity";

	private Button btnDownload;
	private DisplayMetrics dm = new DisplayMetrics();
	private TextView updateBackBtn;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they only need to differ from
	 * one another.
	 */
	private static final int DIALOG_DEVICE_ERROR = 258;
	private static final int DIALOG_ONLY_3G_AVAILABLE = 288;

	private static final int DIALOG_NO_AVAILABLE_NETWORK = 290;

	private MyWebView updateNote;
	/**
	 * Holds the intent extra, or is set by CheckUpdateTask only when the server's version code is
	 * above the value UpdateUtil.getVersion returns. It is written on the task's background thread
	 * and read on the UI thread after onPostExecute; null means no newer version is known.
	 */
	private UpdInfo mUpdInfo;
	/**
	 * Exists only while the background check runs; onPause dismisses and clears it, so the handler
	 * must check for null.
	 */
	private ProgressDialog progress = null;

	/**
	 * Message codes sent from CheckUpdateTask.onPostExecute to updateHandler.
	 */
	private static final int IS_CHECK_FAIL = 0;
	private static final int IS_CHECK_SUCCESS = 1;

	/**
	 * On failure the no-network dialog appears, and its OK button finishes the activity. On
	 * success the notes are rendered even when no newer version was found, in which case
	 * showUpdateUI shows the latest-version text.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progress != null) {
				progress.dismiss();
			}

			switch (msg.what) {
			case IS_CHECK_FAIL:
				showDialog(DIALOG_NO_AVAILABLE_NETWORK);
				break;
			case IS_CHECK_SUCCESS:
				showUpdateUI();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_download);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init() {
		Intent intent = getIntent();
		btnDownload = (Button) findViewById(R.id.btn_download);
		btnDownload.setOnClickListener(this);
		updateBackBtn = (TextView) findViewById(R.id.update_back_btn);
		updateBackBtn.setOnClickListener(this);
		updateNote = (MyWebView) findViewById(R.id.info);
		// The update notes are HTML loaded in showUpdateUI.
		updateNote.getSettings().setJavaScriptEnabled(true);
		mUpdInfo = (UpdInfo) intent.getSerializableExtra("upd_info");
		// Without an extra, the button stays disabled until showUpdateUI finds a newer version.
		// The progress dialog is indeterminate and cancelable, and cancelling it does not stop the
		// check.
		if (mUpdInfo == null) {
			btnDownload.setEnabled(false);
			progress = ProgressDialog.show(this, null,	getString(R.string.msg_load_page), true, true);
			new CheckUpdateTask(this)
					.execute(new String[] { "http://update.example:9978/resource/api/uhome-app/get_resources.json" });
		} else {
			showUpdateUI();
		}
	}

	@Override
	protected void onPause() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		super.onConfigurationChanged(newConfig);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both exits record the offered version code before leaving, so the receiver will not
		// announce the same version again within its weekly window.
		case R.id.update_back_btn:
			RecordPreVersionCode();
			finish();
			break;
		case R.id.btn_download:
			// The version code is written after doDownload returns, whichever branch it took.
			doDownload();
			RecordPreVersionCode();
			break;
		default:
			break;
		}
	}

	/**
	 * WiFi and NETWORK_TYPE_OTHER download at once. Mobile data first asks through
	 * DIALOG_ONLY_3G_AVAILABLE, whose Yes button calls download(); any other type shows the
	 * no-network dialog.
	 */
	public void doDownload() {
		int networkConnectionType = NetUtil.getNetworkType(this);
		if (networkConnectionType == NetUtil.NETWORK_TYPE_WIFI
				|| networkConnectionType == NetUtil.NETWORK_TYPE_OTHER) {
			download();
		} else if (networkConnectionType == NetUtil.NETWORK_TYPE_MOBILE) { // 3G
			showDialog(DIALOG_ONLY_3G_AVAILABLE);
		} else { // no connect
			showDialog(DIALOG_NO_AVAILABLE_NETWORK);
			Log.v(TAG, "No avaliable network was found.");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog alertDialog = null;
		if (isFinishing() == false) {
			switch (id) {
			case DIALOG_ONLY_3G_AVAILABLE:
				alertDialog = new AlertDialog.Builder(this)
						.setCancelable(false)
						.setMessage(R.string.msg_3g_download)
						.setPositiveButton(R.string.update_btn_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										download();
									}
								})
						.setNegativeButton(R.string.update_btn_no,
								new DialogInterface.OnClickListener() {
									// No only closes the dialog and leaves the activity open.
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				break;
			case DIALOG_DEVICE_ERROR:
				alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.update_error)
						.setMessage(R.string.msg_dl_device_error)
						.setPositiveButton(R.string.update_btn_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).create();
				break;
			case DIALOG_NO_AVAILABLE_NETWORK:
				alertDialog = new AlertDialog.Builder(this)
						.setCancelable(false)
						.setMessage(R.string.msg_network_link_timeout)
						.setPositiveButton(R.string.update_btn_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).create();
				break;
			default:
				break;
			}
		}
		return alertDialog;
	}

	/**
	 * Targets Downloads/.Uhome/update/<name>.apk; for example, a name of "uhome" gives
	 * Downloads/.Uhome/update/uhome.apk. Any earlier file with that name is deleted first, so the
	 * new download keeps the exact name. Unmounted storage, or any exception while creating the
	 * folder or enqueueing, shows the device-error dialog, whose OK button finishes the activity.
	 */
	private void download() {
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(mUpdInfo.download_url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		String updatePath = "/.Uhome/update/";
		String updateFileName = mUpdInfo.name + ".apk";
		// Since Android 10 the download manager only writes under a standard public folder.
		String publicDir = Environment.DIRECTORY_DOWNLOADS;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			try {
				File fileDir = new File(Environment
						.getExternalStoragePublicDirectory(publicDir) + updatePath);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				File file = new File(fileDir, updateFileName);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				request.setDestinationInExternalPublicDir(publicDir,
						updatePath + updateFileName);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE);
				// The returned id is stored as update_download_id in the shared update
				// preferences, so the enqueued download can be looked up after this activity is
				// gone.
				long id = downloadManager.enqueue(request);
				SharedPreferences share = getSharedPreferences(
						"com.thundersotf.uhome.update_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putLong("update_download_id", id);
				editor.commit();
				// An open Preferences screen is finished and its static reference cleared before
				// this activity closes.
				if (Preferences.instance != null) {
					Preferences.instance.finish();
					Preferences.instance = null;
				}
				this.finish();
			} catch (Exception e) {
				showDialog(DIALOG_DEVICE_ERROR);
				Log.d(TAG, String.valueOf(e.getMessage()));
			}
		} else {
			showDialog(DIALOG_DEVICE_ERROR);
		}
	}

	/**
	 * Without a newer version the page shows the latest-version string; otherwise it shows the
	 * server's introduce HTML and enables the download button.
	 */
	private void showUpdateUI() {
		if (mUpdInfo == null) {
			updateNote.loadDataWithBaseURL("fake://not/needed", getResources()
					.getString(R.string.lastest_version), "text/html",
					"utf-8", "");
		} else {
			btnDownload.setEnabled(true);
			updateNote.loadDataWithBaseURL("fake://not/needed",
					mUpdInfo.introduce, "text/html", "utf-8", "");
		}
	}

	@Override
	public void onBackPressed() {
		RecordPreVersionCode();
		finish();
	}

	/**
	 * Succeeds only when the request returns HTTP 200, whether or not the version is newer. Any
	 * exception, such as a timeout after 5000 ms on connect or read, or a parse failure, yields
	 * false.
	 */
	private class CheckUpdateTask extends
			AsyncTask<String, ProgressDialog, Boolean> {
		private Context ctx;

		public CheckUpdateTask(Context context) {
			ctx = context;
		}

		@Override
		protected Boolean doInBackground(String... Url) {
			boolean isCheckSuccess = false;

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
					}
				} finally {
					// Runs in finally, so the connection is released even when reading or parsing
					// the body throws.
					httpClient.getConnectionManager().shutdown();
				}

				if (updInfo.versioncode > UpdateUtil.getVersion(ctx)) {
					mUpdInfo = updInfo;
				}
				isCheckSuccess = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
			} catch (Exception e) {
				Log.e(TAG, "Other Exception.");
			}
			return isCheckSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				updateHandler.sendEmptyMessage(IS_CHECK_SUCCESS);
			} else {
				updateHandler.sendEmptyMessage(IS_CHECK_FAIL);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Stores the offered version code as pre_version_code. Within a week of its last notification,
	 * AutoUpdateReceiver notifies only for a version code above this one; nothing is written when
	 * no newer version is known.
	 */
	private void RecordPreVersionCode() {
		if(mUpdInfo != null)
		{
			SharedPreferences share = getSharedPreferences(
					"com.thundersotf.uhome.update_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putInt("pre_version_code", mUpdInfo.versioncode);
			editor.commit();
		}
	}
}
