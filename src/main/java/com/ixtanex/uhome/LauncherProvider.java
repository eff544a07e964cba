/*
 * Serves two SQLite tables through a content provider: the favorites of the home screens and the
 * launch statistics. The first path segment of a URI names the table, and a second segment
 * addresses one row by id. Every query, insert, delete and update goes through table, whereWithId
 * and argsWithId. Each write that changes rows notifies observers of the favorites URI, unless the
 * URI carries notify=false. When the database is first created, the helper builds both tables and
 * fills the favorites from the default-workspace XML.
 */
package com.ixtanex.uhome;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Keeps the favorites: the shortcuts, folders and widgets of the home screens.
 */
public class LauncherProvider extends ContentProvider {
    private static final String DATABASE_NAME = "launcher.db";
    /**
     * onUpgrade is empty, so the schema stays as onCreate builds it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "LauncherProvider";
    /**
     * The query parameter sendNotify checks; only the value false suppresses the notification.
     */
    private static final String PARAMETER_NOTIFY = "notify";
    private static final String TAG_FAVORITES = "favorites";
    private static final String TAG_FAVORITE = "favorite";
    private static final String TAG_SHORTCUT = "shortcut";
    private static final String TAG_FOLDER = "folder";
    private static final String TAG_SMARTAPP = "smartapp";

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
        // The first database access runs the helper's onCreate, so the first query or write builds
        // the tables and loads the default favorites.
        Cursor result = qb.query(mOpenHelper.getReadableDatabase(), projection,
                whereWithId(uri, selection), argsWithId(uri, selectionArgs), null, null, sortOrder);
        // The cursor is registered for change notifications on the queried URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
        // A failed insert, such as a second launch row for the same component under the UNIQUE
        // constraint, returns null and sends no notification.
        if (rowId < 0) {
            return null;
        }
        sendNotify(uri);
        // clearQuery drops notify=false, so the caller gets the plain row URI:
        // favorites?notify=false with new id 7 becomes favorites/7.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(table(uri),
                whereWithId(uri, selection), argsWithId(uri, selectionArgs));
        // A delete that matched no row sends no notification.
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(table(uri),
                values, whereWithId(uri, selection), argsWithId(uri, selectionArgs));
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    /** The table that the URI names: favorites, or the launches (LauncherSettings.Launches). */
    private static String table(Uri uri) {
        // For a URI ending in favorites/7 this gives favorites; the segment is used directly as
        // the table name.
        return uri.getPathSegments().get(0);
    }

    /** A row URI (favorites/<id>) narrows the selection to that row; argsWithId gives its id. */
    private static String whereWithId(Uri uri, String selection) {
        // For favorites/7 with selection container=? the result is (container=?) AND _id=?, with 7
        // appended to the arguments by argsWithId.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String where = LauncherSettings.Favorites._ID + "=?";
        return TextUtils.isEmpty(selection) ? where : "(" + selection + ") AND " + where;
    }

    /** The selection's arguments, and last the row URI's id for whereWithId's parameter. */
    private static String[] argsWithId(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        // The caller's array is copied rather than changed; the id goes last because its
        // placeholder is the last one in whereWithId.
        String[] args = selectionArgs == null ? new String[1]
                : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }

    private void sendNotify(Uri uri) {
        // A missing parameter still notifies. The notification always goes to the favorites URI,
        // even for a write to the launches table.
        if (!"false".equals(uri.getQueryParameter(PARAMETER_NOTIFY))) {
            getContext().getContentResolver().notifyChange(LauncherSettings.Favorites.CONTENT_URI,
                    null);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // COMPONENT is UNIQUE, so there is one launch row per component, and recordLaunch
            // deletes that row before inserting the new one.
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
            // Runs only when the database is created, inside the helper's creation transaction, so
            // the defaults are loaded once and never over existing rows.
            loadFavorites(db);
        }

        /**
         * Puts the favorites of R.xml.default_workspace in the new table: an app that is not
         * installed is left out; the items of a folder go in with the folder's id as container;
         * the smart-app widget goes in as a widget whose id is Launcher.SMART_APP_WIDGET_ID.
         */
        private void loadFavorites(SQLiteDatabase db) {
            PackageManager pm = mContext.getPackageManager();
            // Starts as the desktop; a folder's start tag switches it to the folder's new row id,
            // and the folder's end tag switches it back.
            long container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
            try (XmlResourceParser parser = mContext.getResources().getXml(R.xml.default_workspace)) {
                AttributeSet attrs = Xml.asAttributeSet(parser);
                int type;
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    String tag = parser.getName();
                    // Checked before the start-tag filter below, so the closing folder tag resets
                    // the container before the next sibling is read.
                    if (type == XmlPullParser.END_TAG && TAG_FOLDER.equals(tag)) {
                        container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                    }
                    // The root favorites tag and all other events are skipped; an unknown start
                    // tag still reads attributes but inserts nothing.
                    if (type != XmlPullParser.START_TAG || TAG_FAVORITES.equals(tag)) {
                        continue;
                    }
                    // Missing attributes default to screen 0, cell 0,0 and a 1x1 span.
                    TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.Favorite);
                    ContentValues values = new ContentValues();
                    values.put(LauncherSettings.Favorites.CONTAINER, container);
                    values.put(LauncherSettings.Favorites.SCREEN, a.getInt(R.styleable.Favorite_screen, 0));
                    values.put(LauncherSettings.Favorites.CELLX, a.getInt(R.styleable.Favorite_x, 0));
                    values.put(LauncherSettings.Favorites.CELLY, a.getInt(R.styleable.Favorite_y, 0));
                    values.put(LauncherSettings.Favorites.SPANX, a.getInt(R.styleable.Favorite_spanX, 1));
                    values.put(LauncherSettings.Favorites.SPANY, a.getInt(R.styleable.Favorite_spanY, 1));
                    values.put(LauncherSettings.Favorites.TITLE, a.getString(R.styleable.Favorite_title));
                    if (TAG_FOLDER.equals(tag)) {
                        values.put(LauncherSettings.Favorites.ITEM_TYPE,
                                LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
                        // The new row's id becomes the container of the items nested in this
                        // folder.
                        container = db.insert(LauncherSettings.Favorites.TABLE_NAME, null, values);
                    } else if (TAG_FAVORITE.equals(tag)) {
                        // Stored below as toUri(0), the form loadWorkspace parses with
                        // parseUri(..., 0).
                        Intent intent = new Intent(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_LAUNCHER)
                                .setComponent(new ComponentName(
                                        a.getString(R.styleable.Favorite_packageName),
                                        a.getString(R.styleable.Favorite_className)))
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        // A default app that is not installed gets no row.
                        if (pm.resolveActivity(intent, 0) != null) {
                            values.put(LauncherSettings.Favorites.ITEM_TYPE,
                                    LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
                            values.put(LauncherSettings.Favorites.INTENT, intent.toUri(0));
                            db.insert(LauncherSettings.Favorites.TABLE_NAME, null, values);
                        }
                    } else if (TAG_SHORTCUT.equals(tag)) {
                        values.put(LauncherSettings.Favorites.ITEM_TYPE,
                                LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
                        values.put(LauncherSettings.Favorites.INTENT,
                                a.getString(R.styleable.Favorite_uri));
                        // A missing icon attribute gives resource id 0; when no bitmap is decoded,
                        // the row goes in without an icon.
                        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                                a.getResourceId(R.styleable.Favorite_icon, 0));
                        if (icon != null) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // The quality argument has no effect for PNG, which is lossless.
                            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                            values.put(LauncherSettings.Favorites.ICON, out.toByteArray());
                        }
                        db.insert(LauncherSettings.Favorites.TABLE_NAME, null, values);
                    } else if (TAG_SMARTAPP.equals(tag)) {
                        values.put(LauncherSettings.Favorites.ITEM_TYPE,
                                LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET);
                        values.put(LauncherSettings.Favorites.APPWIDGET_ID,
                                Launcher.SMART_APP_WIDGET_ID);
                        db.insert(LauncherSettings.Favorites.TABLE_NAME, null, values);
                    }
                    // Reached for every start tag that obtained the array; the skipped events
                    // above return before obtaining one.
                    a.recycle();
                }
            } catch (XmlPullParserException | IOException e) {
                // A parse failure keeps the rows inserted so far and the created tables.
                Log.w(TAG, "Could not load the default workspace", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
