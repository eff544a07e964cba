/*
 * Downloads and installs one bar item and keeps its install state in BarListItemDatabase. A web
 * item needs only its icon image; a wgt item needs the icon plus a .wgt archive, which is then
 * unzipped. startDownload marks the record as installing and runs the task on a shared two-thread
 * pool, and doInBackground saves the files under external storage. Then onPostExecute, on the UI
 * thread, unzips, adds a LightAppView through the bar list adapter and marks the record installed,
 * or reverts an installing record to not installed on failure. insertOrUpdate is a separate static
 * helper that syncs a record by package name and version.
 */
package com.ixtanex.uhome.barui.store;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.layout.DragListAdapter;
import com.ixtanex.uhome.barui.layout.userlayout.lightApps.LightAppView;
import com.ixtanex.uhome.barui.store.util.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarAsyncTaskDownload extends AsyncTask<String, Integer, Integer> {

	private String TAG = "BarAsyncTaskDownload";
	private static final String BACKGROUD_PHOTO_NAME = "/bgPhoto.png";
	private static final int NEED_INSERT_DATA = 1;
	private static final int NEED_UPDAE_DATA = 2;
	/**
	 * Static and shared by every instance, so at most two downloads run at once and later ones
	 * queue.
	 */
	private static ExecutorService LIMITED_TASK_EXECUTOR =
			Executors.newFixedThreadPool(2);
	/**
	 * Set in doInBackground and read in onPostExecute: the .wgt archive path for wgt items, or the
	 * saved icon path for web items. It is empty or null when nothing was saved.
	 */
	private String targetFileName = "";
	private String mDownLaodUrl;
	/**
	 * Folder name for this item: a wgt archive is saved as barin/<mFilePath>.wgt and unzipped into
	 * barout/<mFilePath>, so "clock" gives <external>/.Uhome/barui/barout/clock.
	 */
	private String mFilePath;
	private BarOrThemeInfo mInfo = null;
	private Context mContext = null;
	private BarListItemDatabase mDb = null;
	
	public BarAsyncTaskDownload(Context context) {
		mContext = context;
	}
	
	/**
	 * Chooses the download URL by item type and writes the installing flag before any network work
	 * starts. isInsertOrUpdateData opens and closes the database itself, so each branch reopens
	 * it.
	 */
	public void startDownload(BarOrThemeInfo info,
			String filePath, TextView installStatus) {
		mInfo = info;
		mDb = ((LauncherApplication)mContext.getApplicationContext())
				.getBarListItemDatabase();
		if (info.type == BarOrThemeContants.ITEM_TYPE_WEB) {
			mDownLaodUrl = info.barIconUrl;
		} else {
			mDownLaodUrl = info.wgtUrl;
		}
		mFilePath = filePath;
		if (mDb != null) {
			if (isInsertOrUpdateData(mInfo) == NEED_INSERT_DATA) {
				mDb.open();
				mInfo.installed = BarOrThemeInfo.ITEM_INSTALLING;
				mDb.insert(mInfo);
				mDb.close();
			} else {
				mDb.open();
				mDb.update(mInfo.pkgName, BarOrThemeInfo.ITEM_INSTALLING);
				mDb.close();
			}
		}
		// An AsyncTask runs only once, so each download needs a new BarAsyncTaskDownload.
		executeOnExecutor(LIMITED_TASK_EXECUTOR, new String[] {mDownLaodUrl});
	}

	/**
	 * The record returns to not installed only while it still holds the installing flag, so an
	 * item that is already installed keeps its state.
	 */
	private void installBarFaild() {
		Toast.makeText(mContext,
				mContext.getString(R.string.installation_failed),
				Toast.LENGTH_SHORT).show();
		int installFlag = mDb.getInstallFlagFromName(mInfo.pkgName);
		if (installFlag == BarOrThemeInfo.ITEM_INSTALLING) {
			if (mDb != null) {
				mDb.open();
				mDb.update(mInfo.pkgName,
						BarOrThemeInfo.ITEM_NOT_INSTALLED);
				mDb.close();
			}
		}
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// Stays FAIL unless a non-empty path comes back; any exception is caught here and also
		// ends as FAIL.
		Integer result = BarOrThemeContants.FAIL;
		try {
			createLauncherAppDirectory();
			//download Barui zip
			if (mInfo.type == BarOrThemeContants.ITEM_TYPE_WGT) {
				targetFileName = downloadByWgt(params[0], mFilePath);
			} else {
				targetFileName = downloadBackgroudImage(params[0], mFilePath);
			}
			if (targetFileName != null
					&& targetFileName.length() != 0) {
				result = BarOrThemeContants.SUCCESS;
			}
		} catch (Exception e) {
			targetFileName = null;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		boolean isError = false;
		if (result == BarOrThemeContants.SUCCESS) {
			// For web items this path also replaces the icon folder that downloadBackgroudImage
			// stored in indexFilePath, so both types end with indexFilePath set to
			// barout/<mFilePath>.
			String indexFilePath =
					Environment.getExternalStorageDirectory()
					+ BarOrThemeContants.BAR_ZIP_OUT_PATH
					+ File.separator + mFilePath;
			if (mInfo.type == BarOrThemeContants.ITEM_TYPE_WGT) {
				try {
					// Unpacks barin/<mFilePath>.wgt into the folder above; any exception fails the
					// install.
					ZipUtils.loadunZipFile(targetFileName, indexFilePath);
				} catch (Exception e) {
					isError = true;
				}
			}
			//unzip barui zip faild, can not add barui item to bar list view
			if (isError) {
				installBarFaild();
				targetFileName = "";
				this.cancel(true);
				return;
			}
			//add barui item to bar list view
			DragListAdapter adapter =
					(DragListAdapter) ((LauncherApplication)
							mContext.getApplicationContext())
							.getDragListView().getAdapter();
			LightAppView lightApp = new LightAppView (mContext);
			lightApp.setBarInfo(mInfo, adapter, -1);
			//update database
			mInfo.indexFilePath = indexFilePath;
			mInfo.installed = BarOrThemeInfo.ITEM_INSTALLED;
			// The whole record is written, including the new indexFilePath and installed flag.
			if (mDb != null) {
				mDb.open();
				mDb.update(mInfo);
				mDb.close();
			}
		} else if (result == BarOrThemeContants.FAIL) {
			installBarFaild();
		}
		targetFileName = "";
		this.cancel(true);
	}

	/**
	 * The Android media scanner skips folders holding a .nomedia entry; mkdirs makes that entry as
	 * a directory, along with any missing parents.
	 */
	private void createLauncherAppDirectory() throws IOException{
		File dirFile = new File(
				Environment.getExternalStorageDirectory() 
				+ BarOrThemeContants.UHOME_APP_DIRECDORY
				+ File.separator
				+ BarOrThemeContants.NO_MEDIA);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}
	
	/**
	 * Returns the body of a GET request, or null when urlPath is null or the status is not 200.
	 * The connect timeout is 3 seconds and no read timeout is set.
	 */
	private byte[] getHtml5BarItemBackgroudImage(String urlPath)
			throws Exception {
		byte[] bs = null;
		if (urlPath != null) {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			// For error statuses getInputStream throws, which ends in doInBackground's catch, so
			// the else branch sees only other non-200 codes.
			InputStream inStream = conn.getInputStream();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int total = inStream.available();
				if (!TextUtils.isEmpty(conn
						.getHeaderField("Content-Length"))) {
					total = Integer.valueOf(conn
							.getHeaderField("Content-Length"));
				}
				bs = readStream(inStream, total);
			} else {
				inStream.close();
				conn.disconnect();
			}
		}
		return bs;
	}

	/**
	 * Reads in 1 KB chunks until end of stream, closes the input and returns every byte read; null
	 * only for a null stream.
	 */
	private byte[] readStream(InputStream inStream, int total)
			throws Exception {
		byte[] bs = null;
		if (inStream != null) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			bs = outStream.toByteArray();
		}
		return bs;
	}

	/**
	 * Creates path and its parent when missing, then writes the bitmap as PNG to path/bgPhoto.png
	 * and returns that file path, so ".../barout/com.a" gives ".../barout/com.a/bgPhoto.png".
	 * Returns empty when bm or path is null; PNG is lossless, so the quality argument 0 has no
	 * effect.
	 */
	private String saveFile(Bitmap bm, String path) throws IOException {
		String ret = "";
		if (bm != null && path != null) {
			File dirFile = new File(path);
			if (!dirFile.exists()) {
				File fileParentDir = dirFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();   
				}
				dirFile.mkdir();
			}
			ret = path + BACKGROUD_PHOTO_NAME;
			File myCaptureFile = new File(ret);
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
	
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.PNG, 0, bos);
			bos.flush();
			bos.close();
		}
		return ret;
	}
	
	private String downloadBackgroudImage(String download_url,
			String targetName) throws Exception {
		byte[] imageData = getHtml5BarItemBackgroudImage (download_url);
		String photoPath = "";
		if (imageData != null && imageData.length != 0) {
			String bgPhotoPath =
					Environment.getExternalStorageDirectory()
					+ BarOrThemeContants.BAR_ZIP_OUT_PATH
					+ File.separator;
			bgPhotoPath = bgPhotoPath + mInfo.pkgName;
			// Throws when pkgName leads out of barout, for example a pkgName of "../x".
			checkInsideDirectory(new File(
					Environment.getExternalStorageDirectory()
					+ BarOrThemeContants.BAR_ZIP_OUT_PATH),
					new File(bgPhotoPath));
			mInfo.indexFilePath = bgPhotoPath;
			// decodeByteArray returns null for bytes it cannot decode; saveFile then returns empty
			// and the download counts as failed.
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			photoPath = saveFile(bitmap, mInfo.indexFilePath);
			// Frees the pixel memory once the PNG is written.
			if (bitmap != null && !bitmap.isRecycled()) {
			    bitmap.recycle();
			}
		}
		return photoPath;
	}
	
	/**
	 * Returns the .wgt path, or null when the icon could not be saved or the connection gave no
	 * stream. The icon comes first, so a failed icon means the archive is never fetched.
	 */
	private String downloadByWgt(String download_url, String targetName) 
			throws Exception {
		//Download barui background picture first: without it the item cannot show on the bar
		if (downloadBackgroudImage(mInfo.barIconUrl, mFilePath).length() == 0) {
			return null;
		}
		InputStream is = null;
		FileOutputStream os = null;
		String targetFileName = null;
		try {
			URL url = new URL(download_url);
			URLConnection con = url.openConnection();
			is = con.getInputStream();
			if (is == null) {
				Log.d(TAG, "InputStream is null.");
				return targetFileName;
			}
			int total = is.available();
			if (!TextUtils.isEmpty(con.getHeaderField("Content-Length"))) {
				total = Integer.valueOf(con.getHeaderField("Content-Length"));
			}
			File targetdir = new File(
					Environment.getExternalStorageDirectory()
					+ BarOrThemeContants.BAR_ZIP_IN_PATH);
			if (!targetdir.exists()) {
				targetdir.mkdirs();
			}
			// With mFilePath "clock" this is <external>/.Uhome/barui/barin/clock.wgt.
			File targetfile = new File(targetdir + "/" + targetName + ".wgt");
			checkInsideDirectory(targetdir, targetfile);
			File outDir = new File(
					Environment.getExternalStorageDirectory()
					+ BarOrThemeContants.BAR_ZIP_OUT_PATH);
			// Checks ahead, before any bytes are written, that the later unzip target
			// barout/<targetName> also stays inside barout.
			checkInsideDirectory(outDir,
					new File(outDir + File.separator + targetName));
			// An earlier archive with the same name is replaced, never appended to.
			if (targetfile.exists()) {
				targetfile.delete();
			}
			targetfile.createNewFile();
			int count = 0;
			int flag = -1;
			os = new FileOutputStream(targetfile, false);
			byte[] buf = new byte[10240];
			while (true) {
				int length = is.read(buf);
				if (length == -1) {
					break;
				}
				os.write(buf, 0, length);
				count += length;
				int temp = (int) (((float) count / total) * 100) / 10;
				if (temp > flag) {
					flag = temp;
				}
			}
			targetFileName = targetfile.toString();
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return targetFileName;
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. With dir /sdcard/a,
	 * /sdcard/a/b passes, while /sdcard/a/../c and /sdcard/ab throw, because the prefix must end
	 * in a separator.
	 */
	private static void checkInsideDirectory(File dir, File file)
			throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		if (!target.equals(base)
				&& !target.startsWith(base + File.separator)) {
			throw new IOException("Path outside directory: " + file);
		}
	}

	/**
	 * Returns NEED_INSERT_DATA only when the cursor is null or has no rows for info.pkgName.
	 * Otherwise, and also when mDb is null, it returns NEED_UPDAE_DATA.
	 */
	private int isInsertOrUpdateData(BarOrThemeInfo info) {
		int ret = NEED_UPDAE_DATA;
		if (mDb != null) {
			mDb.open();
			Cursor c = mDb.getRecordFromPkgName(info.pkgName);
			if (c == null || c.getCount() == 0) {
				ret = NEED_INSERT_DATA;
				if (c != null) {
					c.close();
				}
				mDb.close();
			} else {
				c.close();
				mDb.close();
			}
		}
		return ret;
	}
	
	/**
	 * Static helper that needs no running download: it inserts info when its pkgName has no
	 * record, and otherwise updates only when the stored version differs.
	 */
	public static void insertOrUpdate(Context context, BarOrThemeInfo info) {
		BarListItemDatabase db =
			((LauncherApplication)context.getApplicationContext())
			.getBarListItemDatabase();
		if (info != null && db != null) {
			db.open();
			Cursor c = db.getRecordFromPkgName(info.pkgName);
			if (c == null || c.getCount() == 0) {
				//when lauching app, if barui is not yet added in database,
				//then need to insert data
				if (c != null) {
					c.close();
				}
				db.insert(info);
			} else {
				//when lauching app, if barui zip file is changed,
				//then need to update data
				String pkgName =
						c.getString(c.getColumnIndex(BarOrThemeContants.ITEM_PKGNAME));
				String versionName =
						c.getString(c.getColumnIndex(BarOrThemeContants.ITEM_VERSIONNAME));
				int versionCode =
						c.getInt(c.getColumnIndex(BarOrThemeContants.ITEM_VERSIONCODE));
				// Stored "1.0"/3 against info "1.0"/4 triggers an update, while "1.0"/3 against
				// "1.0"/3 leaves the record alone.
				if (pkgName.equals(info.pkgName)
						&& (!versionName.equals(info.versionName)
						|| versionCode != info.versionCode)) {
					db.update(info);
				}
				c.close();
			}
			db.close();
		}
	}
}
