package com.ixtanex.uhome;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Keeps the favorites: the shortcuts, folders and widgets of the home screens.
 */
public class LauncherProvider extends ContentProvider {
    private static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;
    private static final String PARAMETER_NOTIFY = "notify";

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        ((LauncherApplication) getContext()).setLauncherProvider(this);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(uri));
        Cursor result = qb.query(mOpenHelper.getReadableDatabase(), projection,
                whereWithId(uri, selection), selectionArgs, null, null, sortOrder);
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
        if (rowId < 0) {
            return null;
        }
        sendNotify(uri);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(table(uri),
                whereWithId(uri, selection), selectionArgs);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(table(uri),
                values, whereWithId(uri, selection), selectionArgs);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    /** The table that the URI names: favorites, or the launches (LauncherSettings.Launches). */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** A row URI (favorites/<id>) narrows the selection to that row. */
    private static String whereWithId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String where = LauncherSettings.Favorites._ID + "=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private void sendNotify(Uri uri) {
        if (!"false".equals(uri.getQueryParameter(PARAMETER_NOTIFY))) {
            getContext().getContentResolver().notifyChange(LauncherSettings.Favorites.CONTENT_URI,
                    null);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + LauncherSettings.Launches.TABLE_NAME + " ("
                    + LauncherSettings.Launches._ID + " INTEGER PRIMARY KEY,"
                    + LauncherSettings.Launches.COMPONENT + " TEXT UNIQUE,"
                    + LauncherSettings.Launches.LAST_LAUNCH + " INTEGER,"
                    + LauncherSettings.Launches.CALL_COUNT + " INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + LauncherSettings.Favorites.TABLE_NAME + " ("
                    + LauncherSettings.Favorites._ID + " INTEGER PRIMARY KEY,"
                    + LauncherSettings.Favorites.TITLE + " TEXT,"
                    + LauncherSettings.Favorites.INTENT + " TEXT,"
                    + LauncherSettings.Favorites.CONTAINER + " INTEGER,"
                    + LauncherSettings.Favorites.SCREEN + " INTEGER,"
                    + LauncherSettings.Favorites.CELLX + " INTEGER,"
                    + LauncherSettings.Favorites.CELLY + " INTEGER,"
                    + LauncherSettings.Favorites.SPANX + " INTEGER,"
                    + LauncherSettings.Favorites.SPANY + " INTEGER,"
                    + LauncherSettings.Favorites.ITEM_TYPE + " INTEGER,"
                    + LauncherSettings.Favorites.APPWIDGET_ID + " INTEGER NOT NULL DEFAULT -1,"
                    + LauncherSettings.Favorites.ICON + " BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
