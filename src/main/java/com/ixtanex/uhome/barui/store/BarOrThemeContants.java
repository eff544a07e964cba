/*
 * Holds shared constants for the bar and theme store: the result codes returned by
 * BarAsyncTaskDownload, item type codes, storage paths added to the external storage directory,
 * store page addresses and column names for the bar item database.
 */
package com.ixtanex.uhome.barui.store;

public class BarOrThemeContants {
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	public static final int TYPE_ZIPAPP = 1;//zip
	public static final int TYPE_WEBAPP = 0;//html
	/**
	 * The download task saves .wgt archives under BAR_ZIP_IN_PATH and unzips them, with icon
	 * images, under BAR_ZIP_OUT_PATH. Each path starts with a slash because it is appended
	 * directly to the external storage path.
	 */
	public static final String BAR_ZIP_IN_PATH = "/.Uhome/barui/barin";//zipin file path
	public static final String BAR_ZIP_OUT_PATH = "/.Uhome/barui/barout";//zipout file path
	public static final String UHOME_APP_DIRECDORY = "/.Uhome";//appstore path
	public static final String URL_QUERY_BAR_MAIN = "http://appstore.example/barui/?need_data=true";//bar mainpage url
	public static final String URL_QUERY_THEME_MAIN = "http://appstore.example/theme/?need_data=true";//theme mainpage url
	public static final String NO_MEDIA = ".nomedia";
	public static final int PAGE_COUNT = 10;

	//DB keys
	public static final String ITEM_ID = "id";
	public static final String ITEM_BARNAME = "barName";
	public static final String ITEM_BARICONURL = "barIcon";
	public static final String ITEM_TYPE = "type";
	public static final String ITEM_PAUSE = "needPause";
	public static final String ITEM_WGTURL = "wgtUrl";
	public static final String ITEM_WEBURL = "webUrl";
	public static final String ITEM_VERSIONNAME = "versionName";
	public static final String ITEM_VERSIONCODE = "versionCode";
	public static final String ITEM_PKGNAME = "pkgname";

	public static final int ITEM_TYPE_WGT = 1;
	public static final int ITEM_TYPE_WEB = 0;
}
