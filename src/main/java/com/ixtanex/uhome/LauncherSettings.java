package com.ixtanex.uhome;

import android.net.Uri;

/**
 * The columns and URIs of the launcher's favorites.
 */
public class LauncherSettings {
    public static final String AUTHORITY = "com.ixtanex.uhome.settings";

    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_NAME + "?notify=true");
        /** The same table, without telling the observers. */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY
                + "/" + TABLE_NAME + "?notify=false");

        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String ICON = "icon";

        public static final int CONTAINER_DESKTOP = -100;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_APPWIDGET = 4;

        /** The URI of one row; changes to it reach the observers of CONTENT_URI. */
        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/" + id + "?notify="
                    + notify);
        }
    }

    /** What the launcher started: each activity with the time of its last start and a count. */
    public static final class Launches {
        public static final String TABLE_NAME = "launches";
        /** Its changes tell no observer: the favorites' observer would reload the workspace. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_NAME + "?notify=false");

        public static final String _ID = "_id";
        /** The activity, as ComponentName.flattenToString gives it. */
        public static final String COMPONENT = "component";
        public static final String LAST_LAUNCH = "lastLaunch";
        public static final String CALL_COUNT = "callCount";
    }
}
