/*
 * Stores notes in one SQLite table, where each row holds content, time and backcolor text plus an
 * autoincrement _id. Construct it with a Context, then call open() before insert, delete, either
 * query or update, because all of them use the db field that open() sets. Call close() when
 * finished. The nested helper creates the table the first time the database is opened and seeds it
 * with one welcome note. An upgrade drops the table and builds it again. The query methods return
 * Cursors, which callers read through the KEY_ column names.
 */
package com.ixtanex.uhome.barui.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixtanex.uhome.R;

public class NoteDatabase {
    private static final String DATABASE_NAME = "notes.db"; // 数据库名称
    private static final String DATABASE_TABLE = "ts_note"; // 表名称
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, and that deletes every stored
     * note.
     */
    private static final int DATABASE_VERSION = 1; // 数据库版本
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TIME = "time";
    public static final String KEY_BACKCOLOR = "backcolor";
    /**
     * Android's CursorAdapter classes require a column named _id, so this name lets the cursors
     * from this class back a list.
     */
    public static final String KEY_ROWID = "_id";
    private static final String TAG = "NoteDatabase";
    private DatabaseHelper DBHelper;
    /**
     * This stays null until open() runs, and every data method dereferences it.
     */
    private SQLiteDatabase db;

    private final Context context;

    // 数据库建表语句
    private static final String DATABASE_CREATE = "create table "
            + DATABASE_TABLE + " (" + KEY_ROWID + " integer primary key autoincrement, "
            + KEY_CONTENT + " text not null, "
            + KEY_TIME + " text not null, "
            + KEY_BACKCOLOR + " text not null);";

    public NoteDatabase(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private Context dbHelperContext = null;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            dbHelperContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the database file has no tables yet, so the
            // welcome row is written once per fresh database.
            db.execSQL(DATABASE_CREATE);

            StringBuffer sb = new StringBuffer();
            sb.append("INSERT INTO ");
            sb.append(DATABASE_TABLE);
            sb.append(" (");
            sb.append(NoteDatabase.KEY_CONTENT);
            sb.append(",");
            sb.append(NoteDatabase.KEY_TIME);
            sb.append(",");
            sb.append(NoteDatabase.KEY_BACKCOLOR);
            sb.append(") VALUES ('");
            // The welcome text comes from string resources, is stamped with the current time and
            // gets an empty backcolor. In a new table it becomes _id 1.
            sb.append(dbHelperContext.getResources().getString(R.string.note_welcome));
            sb.append("', '");
            sb.append(Utils.nowDateAndTimeString());
            sb.append("', '");
            sb.append("");
            sb.append("');");
            db.execSQL(sb.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
            // The table is dropped whatever the old and new versions are, and onCreate then
            // reseeds only the welcome note.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public NoteDatabase open() throws SQLException {
        // The first call can trigger onCreate or onUpgrade. A database that cannot be opened
        // surfaces as an SQLException subclass.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes db. Call open() again before any further data calls.
        DBHelper.close();
    }

    public long insert(String content, String time, String backcolor) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CONTENT, content);
        initialValues.put(KEY_TIME, time);
        initialValues.put(KEY_BACKCOLOR, backcolor);
        // SQLiteDatabase.insert returns the new row's _id, or -1 if the insert failed.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean delete(long rowId) {
        // Because rowId is a long, the concatenated where clause holds only digits. The method
        // returns true only when a row was actually removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor getAllRecord() {
        return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_CONTENT, KEY_TIME, KEY_BACKCOLOR },
                null, null, null, null, null);
    }

    public Cursor getRecordFromId(long rowId) throws SQLException {
        // The query is distinct and filtered by _id, so the cursor holds zero or one row.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_CONTENT, KEY_TIME, KEY_BACKCOLOR },
                KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
        // This positions the cursor on the row so callers can read columns at once. If no note
        // matches, moveToFirst fails and the cursor stays empty, so check getCount first.
        mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean update(long rowId, String content, String time, String backcolor) {
        ContentValues args = new ContentValues();
        args.put(KEY_CONTENT, content);
        args.put(KEY_TIME, time);
        args.put(KEY_BACKCOLOR, backcolor);
        // This returns false when no row has that _id. In that case nothing is inserted.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

}
