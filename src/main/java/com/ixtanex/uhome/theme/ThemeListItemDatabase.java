/*
 * Stores one row per theme in the SQLite table theme_list_item of theme.db: name, size, index
 * image, preview data, local and default flags, and one of the four THEME_STATUS values. A fresh
 * database is seeded with a built-in theme_default row that is already applied. Callers must call
 * open before insert, delete, update or the record queries, and close afterwards.
 * getThemesDownloadingCount, updateStatusToDefault and getLocalThemeList open the database
 * themselves, and getLocalThemeList also closes it. Rows are matched by pkgname, which has no
 * unique constraint, so updates and deletes affect every row with that name.
 */
package com.ixtanex.uhome.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixtanex.uhome.barui.store.BarOrThemeInfo;

import java.util.LinkedList;
import java.util.List;

public class ThemeListItemDatabase {
	// DB specific constants
	public static final String KEY_PKGNAME = "pkgname";
	public static final String KEY_THEME_NAME = "theme_name";
	public static final String KEY_STAR_LEVEL = "star_level";
	public static final String KEY_THEME_PKG_SIZE = "theme_pkg_size";
	public static final String KEY_THEME_INDEX = "theme_index";
	public static final String KEY_PREVIEW_PHOTO_QUANTITY = "previewPhotoQuantity";
	public static final String KEY_PREVIEW_PHOTO_URLS = "previewPhotoUrls";
	public static final String KEY_STATUS = "status";
	public static final String KEY_IS_DEFAULT_THEME = "is_default_theme";
	public static final String KEY_IS_LOCAL = "isLocal";

	/**
	 * In the shown code a theme counts as installed at CAN_APPLY or APPLYED, and
	 * ThemeDownloadRecevier sets it back to DEFAULT when its archive fails to unpack.
	 */
	public static final int THEME_STATUS_DEFAULT = 0; // 默认
	public static final int THEME_STATUS_DOWNLOADING = 1; // 下载中
	public static final int THEME_STATUS_CAN_APPLY = 2; // 可以应用主题
	public static final int THEME_STATUS_APPLYED = 3; // 已应用主题

	/**
	 * Lock taken only by updateStatusToDefault, in addition to the instance monitor.
	 */
	Object updateDb = new Object();

	private static final String DATABASE_NAME = "theme.db";
	private static final String DATABASE_TABLE = "theme_list_item";
	/**
	 * Raising this number makes onUpgrade drop the table, so every stored row is lost and only the
	 * default theme row comes back.
	 */
	private static final int DATABASE_VERSION = 100;
	private SQLiteDatabase db;

	private final Context context;

	private DatabaseHelper DBHelper;

	public ThemeListItemDatabase(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY," + KEY_PKGNAME + " TEXT,"
					+ KEY_THEME_NAME + " TEXT," + KEY_STAR_LEVEL + " INTEGER,"
					+ KEY_THEME_PKG_SIZE + " TEXT," + KEY_THEME_INDEX + " TEXT,"
					+ KEY_PREVIEW_PHOTO_QUANTITY + " INTEGER,"
					+ KEY_PREVIEW_PHOTO_URLS + " TEXT," + KEY_IS_DEFAULT_THEME
					+ " INTEGER," + KEY_IS_LOCAL + " INTEGER," + KEY_STATUS
					+ " INTEGER" + ");");

			// insert the built-in default theme
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO ");
			sb.append(DATABASE_TABLE);
			sb.append(" (");
			sb.append(KEY_PKGNAME);
			sb.append(",");
			sb.append(KEY_THEME_NAME);
			sb.append(",");
			sb.append(KEY_THEME_PKG_SIZE);
			sb.append(",");
			sb.append(KEY_PREVIEW_PHOTO_QUANTITY);
			sb.append(",");
			sb.append(KEY_STAR_LEVEL);
			sb.append(",");
			sb.append(KEY_IS_LOCAL);
			sb.append(",");
			sb.append(KEY_IS_DEFAULT_THEME);
			sb.append(",");
			sb.append(KEY_STATUS);
			sb.append(") VALUES ('");
			// theme_index is left NULL here; ThemeItemDataAdapter draws this package from a
			// bundled drawable instead of a file or URL.
			sb.append("theme_default");
			sb.append("', '");
			sb.append("默认主题");
			sb.append("', '");
			sb.append("3.0M");
			sb.append("', '");
			sb.append(3);
			sb.append("', '");
			// All values go in as quoted text; SQLite's integer affinity stores '5.0' in
			// star_level as the integer 5, which getLocalThemeList reads back as 5.0 through
			// getFloat.
			sb.append(5.0);
			sb.append("', '");
			sb.append(0);
			sb.append("', '");
			sb.append(0);
			sb.append("', '");
			sb.append(THEME_STATUS_APPLYED);
			sb.append("');");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the table without migrating any rows, for any pair of old and new versions.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	// ---opens the database---
	public ThemeListItemDatabase open() throws SQLException {
		// Must be called before the instance methods that use db; after close, call it again,
		// because db still refers to the closed connection.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		DBHelper.close();
	}

	// ---insert a record into the database---
	public long insert(BarOrThemeInfo info) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PKGNAME, info.pkgName);
		initialValues.put(KEY_THEME_NAME, info.themeName);
		initialValues.put(KEY_THEME_INDEX, info.themeIndex);
		initialValues.put(KEY_THEME_PKG_SIZE, info.themePkgSize);
		initialValues
				.put(KEY_PREVIEW_PHOTO_QUANTITY, info.previewPhotoQuantity);
		initialValues.put(KEY_STAR_LEVEL, info.startLevel);
		initialValues.put(KEY_STATUS, info.status);
		initialValues.put(KEY_PREVIEW_PHOTO_URLS, info.previewPhotoUrls);
		if (info.isLocal) {
			initialValues.put(KEY_IS_LOCAL, 1);
		} else {
			initialValues.put(KEY_IS_LOCAL, 0);
		}
		if (info.isDefaultTheme) {
			initialValues.put(KEY_IS_DEFAULT_THEME, 1);
		} else {
			initialValues.put(KEY_IS_DEFAULT_THEME, 0);
		}

		// Returns the new row ID, or -1 if the insert failed; booleans are stored as 1 and 0.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---deletes a particular record---
	public boolean delete(String pkgName) {
		// True when at least one row with that package name was removed.
		return db.delete(DATABASE_TABLE, KEY_PKGNAME + "=?",
				new String[] { pkgName }) > 0;
	}

	// ---retrieves all the records---
	public Cursor getAllRecord() {
		// is_default_theme is not among the returned columns; getLocalThemeList looks columns up
		// by name, so their order does not matter.
		return db.query(DATABASE_TABLE, new String[] { KEY_PKGNAME,
				KEY_THEME_NAME, KEY_THEME_INDEX, KEY_THEME_PKG_SIZE,
				KEY_PREVIEW_PHOTO_QUANTITY, KEY_STAR_LEVEL, KEY_STATUS,
				KEY_PREVIEW_PHOTO_URLS, KEY_IS_LOCAL }, null, null, null, null,
				null);
	}

	// ---retrieves a particular record by package name---
	public Cursor getRecordFromPkgName(String pkgName) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_PKGNAME, KEY_THEME_NAME, KEY_THEME_INDEX,
				KEY_THEME_PKG_SIZE, KEY_PREVIEW_PHOTO_QUANTITY, KEY_STAR_LEVEL,
				KEY_STATUS, KEY_PREVIEW_PHOTO_URLS, KEY_IS_LOCAL },
				KEY_PKGNAME + "=?", new String[] { pkgName }, null, null, null,
				null);
		// The cursor is already on its first row; when nothing matches, the cursor is empty, so
		// callers must check getCount before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---updates a record---
	public boolean update(BarOrThemeInfo info) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PKGNAME, info.pkgName);
		initialValues.put(KEY_THEME_NAME, info.themeName);
		initialValues.put(KEY_THEME_INDEX, info.themeIndex);
		initialValues.put(KEY_THEME_PKG_SIZE, info.themePkgSize);
		initialValues
				.put(KEY_PREVIEW_PHOTO_QUANTITY, info.previewPhotoQuantity);
		initialValues.put(KEY_STAR_LEVEL, info.startLevel);
		initialValues.put(KEY_STATUS, info.status);
		initialValues.put(KEY_PREVIEW_PHOTO_URLS, info.previewPhotoUrls);
		if (info.isLocal) {
			initialValues.put(KEY_IS_LOCAL, 1);
		} else {
			initialValues.put(KEY_IS_LOCAL, 0);
		}
		if (info.isDefaultTheme) {
			initialValues.put(KEY_IS_DEFAULT_THEME, 1);
		} else {
			initialValues.put(KEY_IS_DEFAULT_THEME, 0);
		}
		// Every column is overwritten, so a null field in info writes NULL; the result is true
		// when any row matched.
		return db.update(DATABASE_TABLE, initialValues, KEY_PKGNAME + "=?",
				new String[] { info.pkgName }) > 0;
	}
	
	/**
	 * Changes only the status column and leaves the rest of the row as it was.
	 */
	public boolean update(String pkgName, int status){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, status);
		return db.update(DATABASE_TABLE, initialValues, KEY_PKGNAME + "=?",
				new String[] { pkgName }) > 0;
	}

	// ---query the count of downloadingPkg ---
	public boolean hasThemesDownloading() {
		return getThemesDownloadingCount() > 0;
	}

	// ---whether more than two themes are downloading---
	public boolean isDownloadingTooMore() {
		// True only when three or more themes are downloading; with two it is false.
		return getThemesDownloadingCount() > 2;
	}

	public int getThemesDownloadingCount(){
		// get downloadingTheme records----------------
		Cursor cursor = null;
		int downloadingTheme = 0;

		// Opens the database itself and leaves it open.
		this.open();
		try {
			// The status is compared with the text '1'; the column's integer affinity converts the
			// text, so rows holding 1 match.
			cursor = db.query(DATABASE_TABLE,new String[] { KEY_PKGNAME }, KEY_STATUS + "='"+ THEME_STATUS_DOWNLOADING+"'", null, null, null, null, null);
			if (cursor == null) {
				downloadingTheme = 0;
			} else {
				downloadingTheme = cursor.getCount();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return downloadingTheme;
	}

	// ---update status to default---
	public synchronized void updateStatusToDefault() {
		// Turns every row still in DOWNLOADING back to DEFAULT; any exception is caught here and
		// never reaches the caller.
		try {
			synchronized (updateDb) {
				this.open();
				Cursor cursor = null;
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_STATUS, THEME_STATUS_DEFAULT);
				try {
					db.update(DATABASE_TABLE, initialValues, KEY_STATUS + "='"
							+ THEME_STATUS_DOWNLOADING + "'", null);
				} catch (SQLException e) {
					e.getStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		} catch (Exception e) {
			Log.d("theme", "===========theme update status========"
					+ e.getStackTrace());
		}
	}

	// ---get localThemeList---
	public List<BarOrThemeInfo> getLocalThemeList() {

		List<BarOrThemeInfo> ret = new LinkedList<BarOrThemeInfo>();
		this.open();
		// Reads every row and keeps only the CAN_APPLY and APPLYED ones; an empty table gives an
		// empty list, never null.
		Cursor c = this.getAllRecord();
		if (c != null && c.getCount() != 0) {
			while (c.moveToNext()) {
				BarOrThemeInfo info = new BarOrThemeInfo();
				int themeStatus = c.getInt(c.getColumnIndex(KEY_STATUS));
				if (ThemeListItemDatabase.THEME_STATUS_APPLYED == themeStatus
						|| ThemeListItemDatabase.THEME_STATUS_CAN_APPLY == themeStatus) {
					// Only name, size, star level and status are copied; themeIndex and the
					// preview fields are not filled in.
					info.pkgName = c.getString(c.getColumnIndex(KEY_PKGNAME));
					info.themeName = c.getString(c
							.getColumnIndex(KEY_THEME_NAME));
					info.themePkgSize = c.getString(c
							.getColumnIndex(KEY_THEME_PKG_SIZE));
					info.startLevel = c.getFloat(c
							.getColumnIndex(KEY_STAR_LEVEL));
					info.status = themeStatus;

				} else {
					continue;
				}
				ret.add(info);
			}
		}
		if (c != null)
			c.close();
		// Because the database is closed here, later calls on this instance need open again.
		this.close();
		return ret;
	}
}
