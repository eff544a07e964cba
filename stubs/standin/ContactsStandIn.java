/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), which
 * Robolectric lacks: the contacts' phone numbers, content://com.android.contacts/data/phones
 * (display_name, data1 the number, photo_id), and content://com.android.contacts/data for their
 * photos (data15), kept in SQLite (see SQLiteStandIn). The lookups by number use Android's own
 * PHONE_NUMBERS_EQUAL, which Robolectric's SQLite has too. The start and the tests register it.
 */
package standin;

import android.content.UriMatcher;
import android.net.Uri;

public class ContactsStandIn extends SQLiteStandIn {
    private static final int DATA = 1;
    private static final int PHONES = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("com.android.contacts", "data", DATA);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
    }

    public ContactsStandIn() {
        super("data", "_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT,"
                + " photo_id INTEGER DEFAULT 0, data15 BLOB", "vnd.android.cursor.dir/phone_v2");
    }

    @Override
    boolean isRows(Uri uri) {
        return MATCHER.match(uri) != UriMatcher.NO_MATCH;
    }

    /** A contact's phone number (display_name, data1) is added on data/phones. */
    @Override
    boolean isInsertUri(Uri uri) {
        return MATCHER.match(uri) == PHONES;
    }
}
