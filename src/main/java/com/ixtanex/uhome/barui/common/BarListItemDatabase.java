/*
 * Wraps one SQLite table, list_item in bar.db, holding bar entries and theme records keyed in
 * practice by package name. The inner helper creates the table and seeds preset rows marked
 * installed. On upgrade it saves the installed rows, recreates the table, seeds the presets again
 * and reinserts the saved non-preset rows. Most instance methods use mDb and need open() first,
 * while getInstallFlagFromName and getAllIndexFilePath open and close the database themselves.
 * Booleans are stored as 0 or 1 and read back as true only for 1.
 */
package com.ixtanex.uhome.barui.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtanex.uhome.barui.store.BarOrThemeContants;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BarListItemDatabase {
	// 存放办公栏条目和主题信息
	public static final String KEY_PKGNAME = "pkgname";
	public static final String KEY_TYPE = "type";
	public static final String KEY_VERSIONCODE = "versionCode";
	public static final String KEY_VERSIONNAME = "versionName";
	public static final String KEY_BARICON = "barIcon";
	public static final String KEY_BARNAME = "barName";
	public static final String KEY_WEBURL = "webUrl";
	public static final String KEY_WGTURL = "wgtUrl";
	public static final String KEY_NEEDPAUSE = "needPause";
	public static final String KEY_INSTALLED = "installed";
	public static final String KEY_INDEX_FILE_PATH = "indexFilePath";
	public static final String KEY_IS_PRE_ICON = "isPreIcon";
	public static final String KEY_IS_SUPPORT_SLIDE ="isSupportSlide";

	private static final String DATABASE_NAME = "bar.db";
	private static final String DATABASE_TABLE = "list_item";
	/**
	 * Raising this number makes the helper run onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 2;

	private DatabaseHelper DBHelper;
	/**
	 * Null until open() runs, so every method that uses it depends on that order.
	 */
	private SQLiteDatabase mDb;

	private final Context context;

	/**
	 * A non-static inner class, so onUpgrade can call the outer getAllBarOrThemeInfo and
	 * insert(info, db) on the database it is given.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Fills only pkgname and installed, so the other columns of a preset row stay NULL until
		 * an update writes them. The name is spliced into the SQL text, and every caller passes a
		 * fixed literal.
		 */
		private void insertPresetItem(SQLiteDatabase db, String keyPkgName) {
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO ");
			sb.append(DATABASE_TABLE);
			sb.append(" (");
			sb.append(KEY_PKGNAME);
			sb.append(",");
			sb.append(KEY_INSTALLED);
			sb.append(") VALUES ('");
			sb.append(keyPkgName);
			sb.append("', '");
			sb.append(BarOrThemeInfo.ITEM_INSTALLED);
			sb.append("');");
			db.execSQL(sb.toString());
			sb.delete(0, sb.length());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// pkgname has no unique constraint, so inserting an existing name adds a second row,
			// and updates or deletes by name then touch both.
			String list_item = "CREATE TABLE list_item (_id INTEGER PRIMARY KEY,"
					+ "pkgname TEXT,"
					+ "type INTEGER,"
					+ "versionCode INTEGER,"
					+ "versionName TEXT,"
					+ "barIcon TEXT,"
					+ "barName TEXT,"
					+ "webUrl TEXT,"
					+ "wgtUrl TEXT,"
					+ "needPause INTEGER,"
					+ "installed INTEGER,"
					+ "indexFilePath TEXT,"
					+ "isPreIcon INTEGER,"
					+ "isSupportSlide INTEGER);";
			db.execSQL(list_item);
			// A fresh install starts with eight preset rows, all marked installed.
			insertPresetItem(db, "weather");
			insertPresetItem(db, "camera");
			insertPresetItem(db, "note");
			insertPresetItem(db, "dialer");
			insertPresetItem(db, "recentapp");
			insertPresetItem(db, "flashlight");
			insertPresetItem(db, "com.ixtanex.picture.zipai");
			insertPresetItem(db, "com.ixtanex.game.aixiaochu");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reads before the drop. getAllBarOrThemeInfo returns only installed rows, so rows
			// with any other installed value are lost across an upgrade.
			List<BarOrThemeInfo> info = getAllBarOrThemeInfo(db);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// Must stay identical to the schema in onCreate, or fresh and upgraded databases would
			// differ.
			String list_item = "CREATE TABLE list_item (_id INTEGER PRIMARY KEY,"
					+ "pkgname TEXT,"
					+ "type INTEGER,"
					+ "versionCode INTEGER,"
					+ "versionName TEXT,"
					+ "barIcon TEXT,"
					+ "barName TEXT,"
					+ "webUrl TEXT,"
					+ "wgtUrl TEXT,"
					+ "needPause INTEGER,"
					+ "installed INTEGER,"
					+ "indexFilePath TEXT,"
					+ "isPreIcon INTEGER,"
					+ "isSupportSlide INTEGER);";
			db.execSQL(list_item);
			// Only six presets are seeded here. The other two onCreate names come back only if the
			// saved list held them as installed, and then they return with all their saved
			// columns.
			insertPresetItem(db, "weather");
			insertPresetItem(db, "camera");
			insertPresetItem(db, "note");
			insertPresetItem(db, "dialer");
			insertPresetItem(db, "recentapp");
			insertPresetItem(db, "flashlight");
			// The db passed in is used because mDb is not yet assigned while the helper is
			// upgrading. That is why this insert overload exists. The six presets just seeded are
			// not inserted again from the saved list.
			List<String> presets = Arrays.asList("weather", "camera", "note", "dialer", "recentapp", "flashlight");
			// For saved rows [weather, com.example.x], weather is skipped as a preset and
			// com.example.x is reinserted with every field it had.
			for (int i = 0; i < info.size(); i++) {
				if (!presets.contains(info.get(i).pkgName)) {
					insert(info.get(i), db);
				}
			}
		}
	}

	public BarListItemDatabase(Context ctx) {
		this.context = ctx;
		// No database file is opened here; the helper creates or upgrades it on the first
		// getWritableDatabase call.
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * The first call may run onCreate or onUpgrade. Returns this, so construction and opening can
	 * be chained.
	 */
	public BarListItemDatabase open() throws SQLException {
		mDb = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes mDb too, and mDb keeps pointing at the closed database until
	 * open() is called again.
	 */
	public void close() {
		DBHelper.close();
	}
	
	/**
	 * Writes every column from info, with the three flags as 0 or 1. Returns the new row id, or -1
	 * if SQLiteDatabase.insert fails.
	 */
	public long insert(BarOrThemeInfo info, SQLiteDatabase db) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PKGNAME, info.pkgName);
		initialValues.put(KEY_TYPE, info.type);
		initialValues.put(KEY_VERSIONCODE, info.versionCode);
		initialValues.put(KEY_VERSIONNAME, info.versionName);
		initialValues.put(KEY_BARICON, info.barIconUrl);
		initialValues.put(KEY_BARNAME, info.barName);
		initialValues.put(KEY_WEBURL, info.webUrl);
		initialValues.put(KEY_WGTURL, info.wgtUrl);
		initialValues.put(KEY_INDEX_FILE_PATH, info.indexFilePath);
		initialValues.put(KEY_INSTALLED, info.installed);
		if (info.needPause) {
			initialValues.put(KEY_NEEDPAUSE, 1);
		} else {
			initialValues.put(KEY_NEEDPAUSE, 0);
		}
		if (info.isPreIcon) {
			initialValues.put(KEY_IS_PRE_ICON, 1);
		} else {
			initialValues.put(KEY_IS_PRE_ICON, 0);
		}
		if (info.isSupportSlide) {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 1);
		} else {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 0);
		}

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Same column mapping as the overload above, but writes through mDb, so open() must have run.
	 */
	public long insert(BarOrThemeInfo info) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PKGNAME, info.pkgName);
		initialValues.put(KEY_TYPE, info.type);
		initialValues.put(KEY_VERSIONCODE, info.versionCode);
		initialValues.put(KEY_VERSIONNAME, info.versionName);
		initialValues.put(KEY_BARICON, info.barIconUrl);
		initialValues.put(KEY_BARNAME, info.barName);
		initialValues.put(KEY_WEBURL, info.webUrl);
		initialValues.put(KEY_WGTURL, info.wgtUrl);
		initialValues.put(KEY_INDEX_FILE_PATH, info.indexFilePath);
		initialValues.put(KEY_INSTALLED, info.installed);
		if (info.needPause) {
			initialValues.put(KEY_NEEDPAUSE, 1);
		} else {
			initialValues.put(KEY_NEEDPAUSE, 0);
		}
		if (info.isPreIcon) {
			initialValues.put(KEY_IS_PRE_ICON, 1);
		} else {
			initialValues.put(KEY_IS_PRE_ICON, 0);
		}
		if (info.isSupportSlide) {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 1);
		} else {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 0);
		}

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Unlike the other inserts, this one never sets installed, so the row has NULL there until
	 * update(pkgName, installed) writes a value.
	 */
	public long insert(String pkgName, int type, int versionCode,
			String versionName, String barIconUrl, String barName,
			String webUrl, String wgtUrl, boolean needPause,String indexFilePath,boolean isPreIcon,boolean isSupportSlide) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PKGNAME, pkgName);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_VERSIONCODE, versionCode);
		initialValues.put(KEY_VERSIONNAME, versionName);
		initialValues.put(KEY_BARICON, barIconUrl);
		initialValues.put(KEY_BARNAME, barName);
		initialValues.put(KEY_WEBURL, webUrl);
		initialValues.put(KEY_WGTURL, wgtUrl);
		initialValues.put(KEY_INDEX_FILE_PATH, indexFilePath);
		if (needPause) {
			initialValues.put(KEY_NEEDPAUSE, 1);
		} else {
			initialValues.put(KEY_NEEDPAUSE, 0);
		}
		if (isPreIcon) {
			initialValues.put(KEY_IS_PRE_ICON, 1);
		} else {
			initialValues.put(KEY_IS_PRE_ICON, 0);
		}
		if (isSupportSlide) {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 1);
		} else {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 0);
		}
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Removes every row with that name and returns true if at least one went. String.valueOf turns
	 * a null name into the text "null".
	 */
	public boolean delete(String pkgName) {
		return mDb.delete(DATABASE_TABLE, 
				KEY_PKGNAME + "=?", new String[] { String.valueOf(pkgName) }) > 0;
	}

	/**
	 * Returns rows whatever their installed value; the caller must close the cursor.
	 */
	public Cursor getAllRecord() {

		return mDb.query(DATABASE_TABLE, new String[] { KEY_PKGNAME, KEY_TYPE,
				KEY_VERSIONCODE, KEY_VERSIONNAME, KEY_BARICON, KEY_BARNAME, KEY_WEBURL,
				KEY_WGTURL, KEY_NEEDPAUSE, KEY_INSTALLED, KEY_INDEX_FILE_PATH,
				KEY_IS_PRE_ICON, KEY_IS_SUPPORT_SLIDE }, null, null,
				null, null, null);
	}

	/**
	 * The cursor is already moved to its first row. When no row matches it is empty, so callers
	 * should check its count before reading.
	 */
	public Cursor getRecordFromPkgName(String pkgName) throws SQLException {

		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_PKGNAME, KEY_TYPE, KEY_VERSIONCODE, KEY_VERSIONNAME,
				KEY_BARICON, KEY_BARNAME, KEY_WEBURL, KEY_WGTURL, KEY_NEEDPAUSE, KEY_INSTALLED,
				KEY_INDEX_FILE_PATH,KEY_IS_PRE_ICON, KEY_IS_SUPPORT_SLIDE },
				KEY_PKGNAME + "=?", new String[] { String.valueOf(pkgName) }, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Opens and closes the database itself, so a caller's earlier open() is closed too. Returns
	 * ITEM_NOT_INSTALLED when no row matches, and the first row's flag when several match.
	 */
	public int getInstallFlagFromName(String pkgName) throws SQLException {
		open();
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_PKGNAME, KEY_INSTALLED}, KEY_PKGNAME + "=?",
				new String[] { String.valueOf(pkgName) }, null, null, null, null);
		int ret = BarOrThemeInfo.ITEM_NOT_INSTALLED;
		try {
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				ret = mCursor.getInt(mCursor
						.getColumnIndex(BarListItemDatabase.KEY_INSTALLED));
			}
		} finally {
			mCursor.close();
		}
		close();
		return ret;

	}

	/**
	 * Rewrites every column of all rows named info.pkgName and returns true if any row changed.
	 * When none match, nothing is inserted.
	 */
	public boolean update(BarOrThemeInfo info) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PKGNAME, info.pkgName);
		initialValues.put(KEY_TYPE, info.type);
		initialValues.put(KEY_VERSIONCODE, info.versionCode);
		initialValues.put(KEY_VERSIONNAME, info.versionName);
		initialValues.put(KEY_BARICON, info.barIconUrl);
		initialValues.put(KEY_BARNAME, info.barName);
		initialValues.put(KEY_WEBURL, info.webUrl);
		initialValues.put(KEY_WGTURL, info.wgtUrl);
        initialValues.put(KEY_INSTALLED, info.installed);
        initialValues.put(KEY_INDEX_FILE_PATH, info.indexFilePath);
		if (info.needPause) {
			initialValues.put(KEY_NEEDPAUSE, 1);
		} else {
			initialValues.put(KEY_NEEDPAUSE, 0);
		}
		if (info.isPreIcon) {
			initialValues.put(KEY_IS_PRE_ICON, 1);
		} else {
			initialValues.put(KEY_IS_PRE_ICON, 0);
		}
		if (info.isSupportSlide) {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 1);
		} else {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 0);
		}
		
		return mDb.update(DATABASE_TABLE, initialValues,
				KEY_PKGNAME + "=?", new String[] { String.valueOf(info.pkgName) }) > 0;

	}

	public boolean update(String pkgName, int type, int versionCode,
			String versionName, String barIconUrl, String barName,
			String webUrl, String wgtUrl, boolean needPause, int installed,
			String indexFilePath,boolean isPreIcon,boolean isSupportSlide) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PKGNAME, pkgName);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_VERSIONCODE, versionCode);
		initialValues.put(KEY_VERSIONNAME, versionName);
		initialValues.put(KEY_BARICON, barIconUrl);
		initialValues.put(KEY_BARNAME, barName);
		initialValues.put(KEY_WEBURL, webUrl);
		initialValues.put(KEY_WGTURL, wgtUrl);
		// This Boolean is replaced by the integer put just below, because ContentValues keeps one
		// value per key.
		initialValues.put(KEY_NEEDPAUSE, needPause);
		if (needPause) {
			initialValues.put(KEY_NEEDPAUSE, 1);
		} else {
			initialValues.put(KEY_NEEDPAUSE, 0);
		}
		initialValues.put(KEY_INSTALLED, installed);
        initialValues.put(KEY_INDEX_FILE_PATH, indexFilePath);
		if (isPreIcon) {
			initialValues.put(KEY_IS_PRE_ICON, 1);
		} else {
			initialValues.put(KEY_IS_PRE_ICON, 0);
		}
		if (isSupportSlide) {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 1);
		} else {
			initialValues.put(KEY_IS_SUPPORT_SLIDE, 0);
		}
		return mDb.update(DATABASE_TABLE, initialValues,
				KEY_PKGNAME + "=?", new String[] { String.valueOf(pkgName) }) > 0;

	}
	
	/**
	 * Changes only the installed column, leaving the rest of each matching row alone.
	 */
	public boolean update(String pkgName, int installed) {
		ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_INSTALLED, installed);
		return mDb.update(DATABASE_TABLE, initialValues,
				KEY_PKGNAME + "=?", new String[] { String.valueOf(pkgName) }) > 0;
	}
	
	/**
	 * Changes only the index file path column of the matching rows.
	 */
	public boolean update(String pkgName, String indexFilePath) {
		ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_INDEX_FILE_PATH, indexFilePath);
		return mDb.update(DATABASE_TABLE, initialValues,
				KEY_PKGNAME + "=?", new String[] { String.valueOf(pkgName) }) > 0;
	}

	/**
	 * Takes the database as a parameter so onUpgrade can use it before mDb exists. Returns an
	 * empty list when the query gives no cursor or no rows, and otherwise only rows whose
	 * installed value equals ITEM_INSTALLED.
	 */
	public List<BarOrThemeInfo> getAllBarOrThemeInfo(SQLiteDatabase db) {
		List<BarOrThemeInfo> ret = new LinkedList<BarOrThemeInfo>();
		Cursor c = db.query(DATABASE_TABLE, new String[] { KEY_PKGNAME, KEY_TYPE,
				KEY_VERSIONCODE, KEY_VERSIONNAME, KEY_BARICON, KEY_BARNAME, KEY_WEBURL,
				KEY_WGTURL, KEY_NEEDPAUSE, KEY_INSTALLED, KEY_INDEX_FILE_PATH,KEY_IS_PRE_ICON, KEY_IS_SUPPORT_SLIDE }, null, null,
				null, null, null);
		if (c == null) {
			return ret;
		}
		if (c.getCount() == 0) {
			c.close();
			return ret;
		}
		// The cursor starts before its first row, so moveToNext visits every row, the first
		// included.
		while (c.moveToNext()) {
			BarOrThemeInfo info = new BarOrThemeInfo();
			int isInstalled = c.getInt(
					c.getColumnIndex(BarListItemDatabase.KEY_INSTALLED));
			// Rows not marked installed are skipped, and the object created for them is simply
			// dropped.
			if  (isInstalled == BarOrThemeInfo.ITEM_INSTALLED) {
				info.pkgName = c.getString(c
						.getColumnIndex(BarListItemDatabase.KEY_PKGNAME));
	
				info.type = c.getInt(c
						.getColumnIndex(BarListItemDatabase.KEY_TYPE));
	
				info.versionCode = c.getInt(c
						.getColumnIndex(BarListItemDatabase.KEY_VERSIONCODE));
	
				info.versionName = c.getString(c
						.getColumnIndex(BarListItemDatabase.KEY_VERSIONNAME));
	
				info.barIconUrl = c.getString(c
						.getColumnIndex(BarListItemDatabase.KEY_BARICON));
	
				info.barName = c.getString(c
						.getColumnIndex(BarListItemDatabase.KEY_BARNAME));
	
				info.webUrl = c.getString(c
						.getColumnIndex(BarListItemDatabase.KEY_WEBURL));
	
				info.wgtUrl = c.getString(c
						.getColumnIndex(BarListItemDatabase.KEY_WGTURL));
	
				// Only the stored value 1 reads as true; 0, or any other number, reads as false.
				info.needPause = c.getInt(c
						.getColumnIndex(BarListItemDatabase.KEY_NEEDPAUSE)) == 1 ? true
						: false;
	
				info.installed = c.getInt(c
						.getColumnIndex(BarListItemDatabase.KEY_INSTALLED));
	
				info.indexFilePath = c.getString(c
						.getColumnIndex(BarListItemDatabase.KEY_INDEX_FILE_PATH));
				
				info.isPreIcon = c.getInt(c
						.getColumnIndex(BarListItemDatabase.KEY_IS_PRE_ICON)) == 1 ? true
						: false;
				
				info.isSupportSlide = c.getInt(c
						.getColumnIndex(BarListItemDatabase.KEY_IS_SUPPORT_SLIDE)) == 1 ? true
						: false;
		
				ret.add(info);
			}
		}
		c.close();
		return ret;
	}
	
	/**
	 * Opens and closes the helper itself, so a caller's open mDb is closed afterwards. Only name,
	 * type, barName, indexFilePath, one URL and the isPreIcon and isSupportSlide flags are
	 * filled. The rest keep BarOrThemeInfo's defaults.
	 */
	public List<BarOrThemeInfo> getAllIndexFilePath() {
		List<BarOrThemeInfo> ret = new LinkedList<BarOrThemeInfo>();
		open();
		Cursor c = getAllRecord();
		// When the table is empty the loop is skipped and an empty list is returned after cleanup.
		if (c != null && c.getCount() != 0) {
			while (c.moveToNext()) {
				BarOrThemeInfo info = new BarOrThemeInfo();
				int isInstalled = c.getInt(
						c.getColumnIndex(BarListItemDatabase.KEY_INSTALLED));
				if  (isInstalled == BarOrThemeInfo.ITEM_INSTALLED) {
					info.pkgName = c.getString(c
							.getColumnIndex(BarListItemDatabase.KEY_PKGNAME));
		
					info.type = c.getInt(c
							.getColumnIndex(BarListItemDatabase.KEY_TYPE));
		
					info.barName = c.getString(c
							.getColumnIndex(BarListItemDatabase.KEY_BARNAME));
		
					// type 0: web page or index file, type 1: wgt package
					if (info.type == BarOrThemeContants.ITEM_TYPE_WEB) {
						// For a type matching neither constant, neither URL is read and both keep
						// their defaults.
						info.webUrl = c.getString(c
								.getColumnIndex(BarListItemDatabase.KEY_WEBURL));
					} else if (info.type == BarOrThemeContants.ITEM_TYPE_WGT) {
						info.wgtUrl = c.getString(c
								.getColumnIndex(BarListItemDatabase.KEY_WGTURL));
					}
		
					// The path is read for every installed row, whatever its type.
					info.indexFilePath = c.getString(c
							.getColumnIndex(BarListItemDatabase.KEY_INDEX_FILE_PATH));

					info.isPreIcon = c.getInt(c
							.getColumnIndex(BarListItemDatabase.KEY_IS_PRE_ICON)) == 1;

					info.isSupportSlide = c.getInt(c
							.getColumnIndex(BarListItemDatabase.KEY_IS_SUPPORT_SLIDE)) == 1;
					
					ret.add(info);
				}
			}
		}
		if (c != null) {
			c.close();
		}
		// Closes the database that open() above opened, including one a caller had already opened.
		close();
		return ret;
	}
}
