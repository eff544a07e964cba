/*
 * Keeps the widgets' recommended-app rows in a SQLite database that the helper creates on first
 * use. insertSmartAppInfo writes a whole row, and getSmartAppInfoBySmartID and
 * getFileNameBySmartID read one back through the shared query helper. The action flag is the only
 * column changed after insert, and rows are removed by id. Every lookup keys on the primary-key
 * id, so a query yields at most one row.
 */
package com.ixtanex.uhome.smart;

import static com.ixtanex.uhome.smart.SmartAppColumns.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The ts_smartapp table of the recommended apps: one row per smart-app widget, under the
 * widget's id (-1001 for the one on the workspace), with where it is, what a tap on it does
 * next (action_flag, Contants.ACTION_*) and the app it carries.
 */
public class SmartDBManager {
    private static final String DATABASE_NAME = "smartapp.db";
    /**
     * Raising this number calls onUpgrade, which is empty, so an existing table keeps the columns
     * it was created with.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by every method; the database opens on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    private final SQLiteOpenHelper mOpenHelper;

    SmartDBManager(Context context) {
        mOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file has no schema yet. An INTEGER PRIMARY KEY
                // column takes the explicit ids given, negative ones such as -1001 included.
                db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY,"
                        + KEY_PKG_NAME + " TEXT," + KEY_SCREEN + " INTEGER," + KEY_CELLX + " INTEGER,"
                        + KEY_CELLY + " INTEGER," + KEY_VIEW_ID + " INTEGER,"
                        + KEY_ACTION_FLAG + " INTEGER," + KEY_SCREEN_SHOT1 + " TEXT,"
                        + KEY_SCREEN_SHOT2 + " TEXT," + KEY_SCREEN_SHOT3 + " TEXT,"
                        + KEY_SCREEN_SHOT4 + " TEXT," + KEY_SCORE + " INTEGER,"
                        + KEY_DOWNLOAD_COUNT + " INTEGER," + KEY_APP_SIZE + " INTEGER,"
                        + KEY_APP_NAME + " TEXT," + KEY_APP_DESC + " TEXT,"
                        + KEY_DOWNLOAD_URL + " TEXT," + KEY_FILE_NAME + " TEXT)");
            }

            // Empty, so no schema change is applied when DATABASE_VERSION rises.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Adds a widget's row; a row that the widget already has is kept. */
    public void insertSmartAppInfo(SmartAppInfo info) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, info.getId());
        values.put(KEY_PKG_NAME, info.getPkg_name());
        values.put(KEY_SCREEN, info.getScreen());
        values.put(KEY_CELLX, info.getCellx());
        values.put(KEY_CELLY, info.getCelly());
        values.put(KEY_VIEW_ID, info.getView_id());
        values.put(KEY_ACTION_FLAG, info.getAction_flag());
        values.put(KEY_SCREEN_SHOT1, info.getScreen_shot1());
        values.put(KEY_SCREEN_SHOT2, info.getScreen_shot2());
        values.put(KEY_SCREEN_SHOT3, info.getScreen_shot3());
        values.put(KEY_SCREEN_SHOT4, info.getScreen_shot4());
        values.put(KEY_SCORE, info.getScore());
        values.put(KEY_DOWNLOAD_COUNT, info.getDownload_count());
        values.put(KEY_APP_SIZE, info.getApp_size());
        values.put(KEY_APP_NAME, info.getApp_name());
        values.put(KEY_APP_DESC, info.getApp_desc());
        values.put(KEY_DOWNLOAD_URL, info.getDownload_url());
        values.put(KEY_FILE_NAME, info.getFile_name());
        // With CONFLICT_IGNORE, an insert whose id already has a row is skipped and the old values
        // stay. To replace a row, delete it by id first.
        mOpenHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The widget's row, or null when it has none. */
    public SmartAppInfo getSmartAppInfoBySmartID(int smartID) {
        // Try-with-resources closes the cursor on both the null return and the filled one.
        try (Cursor c = query(smartID)) {
            // moveToFirst is false when no row has this id.
            if (!c.moveToFirst()) {
                return null;
            }
            SmartAppInfo info = new SmartAppInfo();
            // Every column exists because query selects all of them, so getColumnIndexOrThrow does
            // not throw here unless the table lacks a column.
            info.setId(c.getInt(c.getColumnIndexOrThrow(KEY_ID)));
            info.setPkg_name(c.getString(c.getColumnIndexOrThrow(KEY_PKG_NAME)));
            info.setScreen(c.getInt(c.getColumnIndexOrThrow(KEY_SCREEN)));
            info.setCellx(c.getInt(c.getColumnIndexOrThrow(KEY_CELLX)));
            info.setCelly(c.getInt(c.getColumnIndexOrThrow(KEY_CELLY)));
            info.setView_id(c.getInt(c.getColumnIndexOrThrow(KEY_VIEW_ID)));
            info.setAction_flag(c.getInt(c.getColumnIndexOrThrow(KEY_ACTION_FLAG)));
            info.setScreen_shot1(c.getString(c.getColumnIndexOrThrow(KEY_SCREEN_SHOT1)));
            info.setScreen_shot2(c.getString(c.getColumnIndexOrThrow(KEY_SCREEN_SHOT2)));
            info.setScreen_shot3(c.getString(c.getColumnIndexOrThrow(KEY_SCREEN_SHOT3)));
            info.setScreen_shot4(c.getString(c.getColumnIndexOrThrow(KEY_SCREEN_SHOT4)));
            info.setScore(c.getInt(c.getColumnIndexOrThrow(KEY_SCORE)));
            info.setDownload_count(c.getInt(c.getColumnIndexOrThrow(KEY_DOWNLOAD_COUNT)));
            info.setApp_size(c.getInt(c.getColumnIndexOrThrow(KEY_APP_SIZE)));
            info.setApp_name(c.getString(c.getColumnIndexOrThrow(KEY_APP_NAME)));
            info.setApp_desc(c.getString(c.getColumnIndexOrThrow(KEY_APP_DESC)));
            info.setDownload_url(c.getString(c.getColumnIndexOrThrow(KEY_DOWNLOAD_URL)));
            info.setFile_name(c.getString(c.getColumnIndexOrThrow(KEY_FILE_NAME)));
            return info;
        }
    }

    /** The path of the downloaded APK of the widget's app, or null. */
    public String getFileNameBySmartID(int smartID) {
        try (Cursor c = query(smartID)) {
            // Null when the widget has no row, and also when its file_name column holds NULL.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(KEY_FILE_NAME)) : null;
        }
    }

    /** Sets what a tap on the widget does next. */
    public void updateActionNextBySmartID(int smartID, int action) {
        ContentValues values = new ContentValues();
        values.put(KEY_ACTION_FLAG, action);
        // When no row has this id, nothing is updated and no row is added.
        mOpenHelper.getWritableDatabase().update(TABLE_NAME, values, KEY_ID + "=?",
                new String[] {String.valueOf(smartID)});
    }

    public void deleteSmartAppInfoBySmartID(int smartID) {
        // Deleting an id that has no row does nothing.
        mOpenHelper.getWritableDatabase().delete(TABLE_NAME, KEY_ID + "=?",
                new String[] {String.valueOf(smartID)});
    }

    private Cursor query(int smartID) {
        // The null projection returns every column. The id is bound as text and compared against
        // the INTEGER key column under SQLite's type affinity.
        return mOpenHelper.getReadableDatabase().query(TABLE_NAME, null, KEY_ID + "=?",
                new String[] {String.valueOf(smartID)}, null, null, null);
    }
}
