/*
 * Shared constants for the smart-app feature: the name of the egg_info preferences file and the
 * keys stored in it, integer action codes, intent extra keys, and broadcast action strings. The
 * action codes count up from ACTION_DOWNLOAD, so download, install, open and lottery are 0, 1, 2
 * and 3. ACTION_NOTHING is -1, and ACTION_DEFAULT equals download.
 */
package com.ixtanex.uhome.smart;

public class Contants {
    public final static String LOG_TAG = "magic";
    public final static String EGG_PREF = "egg_info";
    public final static String IS_CLICK_FIRST_TIME = "is_click_first_time";
    public final static String LAST_USED_TIME = "last_used_time";
    public final static String LAST_INSTALL_PKG_NAME = "last_install_pkgname";
    public final static int ACTION_NOTHING = -1;
    public final static int ACTION_DOWNLOAD = 0x0000;
    public final static int ACTION_INSTALL = ACTION_DOWNLOAD + 1;
    public final static int ACTION_OPEN = ACTION_DOWNLOAD + 2;
    public final static int ACTION_LOTTERY = ACTION_DOWNLOAD + 3;
    /**
     * SmartAppActivity writes this value through the database manager when an install or delete
     * finishes, so the record's next action goes back to 0.
     */
    public final static int ACTION_DEFAULT = ACTION_DOWNLOAD;
    public final static String ACTION_FLAG = "action_flag";
    public final static String NOT_WIFI_LAST_ALERT_TIME = "not_wifi_last_alert_time";
    public final static String ACTION_START_BY_HAND = "action_start_by_hand";
    public final static String APP_NAME = "app_name";
    public final static String APP_DESC = "app_desc";
    public final static String HAS_NEW_APP_FROM_SERVER_INSTALLED = "has_new_app_from_server_installed";
    public final static String SMART_ID = "smart_id";
    public final static String SMART_VERSION_CODE = "version_code";
    /**
     * SmartAppActivity sends SMART_APP_ACTION_DOWNLOAD with the SMART_ID extra. The other two
     * strings here are not sent by any of the code shown.
     */
    public final static String SMART_APP_READY = "com.ixtanex.uhome.smart.SMART_APP_READY";
    public final static String SMART_APP_ACTION_DOWNLOAD = "com.ixtanex.uhome.smart.SMART_APP_ACTION_DOWNLOAD";
    public final static String SMART_APP_DOWNLOAD_FAILED = "com.ixtanex.uhome.smart.SMART_APP_DOWNLOAD_FAILED";
    public final static String SUCCESS = "success";
    public final static String FAILED = "failed";

    /**
     * SmartAppBroadcastReceiver uses this string as a broadcast action, not as a preference key.
     */
    public static final String LOTTERY_SINA_INSTALLED = "sina_client_installed";
}
