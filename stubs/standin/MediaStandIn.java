/*
 * Stand-in for the phone's media provider (authority "media"), which Robolectric lacks: the
 * gallery's images, content://media/external/images/media[/ID], with the columns the code reads
 * and writes (MediaStore.Images.Media: _id, _data, orientation, datetaken, title, _display_name,
 * _size), kept in SQLite (see SQLiteStandIn); queries take the caller's selection and order. The
 * start and the tests register it.
 */
package standin;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class MediaStandIn extends SQLiteStandIn {
    private static final int IMAGES = 1;
    private static final int IMAGE = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE);
    }

    public MediaStandIn() {
        super("images", "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " orientation INTEGER DEFAULT 0, datetaken INTEGER, title TEXT,"
                + " _display_name TEXT, _size INTEGER", "image/*");
    }

    @Override
    boolean isRows(Uri uri) {
        return MATCHER.match(uri) != UriMatcher.NO_MATCH;
    }

    @Override
    boolean isInsertUri(Uri uri) {
        return MATCHER.match(uri) == IMAGES;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (MATCHER.match(uri) == IMAGE) {
            return super.query(uri, projection, "_id=?", new String[] {uri.getLastPathSegment()},
                    sortOrder);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
