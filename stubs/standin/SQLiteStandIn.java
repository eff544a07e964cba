/*
 * The common part of the phone-provider stand-ins (media, call log, contacts): one
 * in-memory SQLite table, to which the code's projections, selections and sort orders go as
 * they are; a row added notifies the observers of the URI it was added at.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

abstract class SQLiteStandIn extends ContentProvider {
    private final String mTable;
    private final String mColumns;
    private final String mType;
    private SQLiteDatabase mDb;

    SQLiteStandIn(String table, String columns, String type) {
        mTable = table;
        mColumns = columns;
        mType = type;
    }

    /** Whether uri names the table's rows. */
    abstract boolean isRows(Uri uri);

    /** Whether rows are added at uri. */
    abstract boolean isInsertUri(Uri uri);

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + mTable + " (" + mColumns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!isRows(uri)) {
            return null;
        }
        return mDb.query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isInsertUri(uri)) {
            return null;
        }
        long id = mDb.insert(mTable, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return mType;
    }
}
