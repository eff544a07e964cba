/*
 * Stand-in for the phone's call log provider (authority "call_log"), which Robolectric lacks:
 * content://call_log/calls with the columns the dialer reads (_id, date, number, type, name,
 * photo_id, new), kept in SQLite (see SQLiteStandIn). A call added notifies the observers of
 * the call log. The start and the tests register it.
 */
package standin;

import android.content.UriMatcher;
import android.net.Uri;

public class CallLogStandIn extends SQLiteStandIn {
    private static final int CALLS = 1;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("call_log", "calls", CALLS);
    }

    public CallLogStandIn() {
        super("calls", "_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, number TEXT,"
                + " type INTEGER, name TEXT, photo_id INTEGER DEFAULT 0, new INTEGER DEFAULT 1",
                "vnd.android.cursor.dir/calls");
    }

    @Override
    boolean isRows(Uri uri) {
        return MATCHER.match(uri) == CALLS;
    }

    @Override
    boolean isInsertUri(Uri uri) {
        return MATCHER.match(uri) == CALLS;
    }
}
