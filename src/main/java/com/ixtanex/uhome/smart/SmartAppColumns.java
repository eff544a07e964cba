/*
 * Database table and column names for smart app records. Apart from _id, which backs
 * SmartAppInfo.id, each column name is the same as a SmartAppInfo field name, e.g. KEY_CELLX is
 * "cellx" and holds cellx.
 */
package com.ixtanex.uhome.smart;

public final class SmartAppColumns {
    public static final String TABLE_NAME = "ts_smartapp";
    /**
     * "_id" follows Android's naming convention for the row key that cursor-backed adapters
     * require.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_PKG_NAME = "pkg_name";
    public static final String KEY_SCREEN = "screen";
    public static final String KEY_CELLX = "cellx";
    public static final String KEY_CELLY = "celly";
    public static final String KEY_VIEW_ID = "view_id";
    public static final String KEY_ACTION_FLAG = "action_flag";
    public static final String KEY_SCREEN_SHOT1 = "screen_shot1";
    public static final String KEY_SCREEN_SHOT2 = "screen_shot2";
    public static final String KEY_SCREEN_SHOT3 = "screen_shot3";
    public static final String KEY_SCREEN_SHOT4 = "screen_shot4";
    public static final String KEY_SCORE = "score";
    public static final String KEY_DOWNLOAD_COUNT = "download_count";
    public static final String KEY_APP_SIZE = "app_size";

    /**
     * String type
     */
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_DESC = "app_desc";
    public static final String KEY_DOWNLOAD_URL = "download_url";
    public static final String KEY_FILE_NAME = "file_name";
}
