/*
 * Serializable record for one bar item or theme, kept in public fields. BarAsyncTaskDownload uses
 * it to choose download URLs by type, name folders and records by pkgName, and track install
 * state.
 */
package com.ixtanex.uhome.barui.store;

import java.io.Serializable;

public class BarOrThemeInfo implements Serializable
{
    public BarOrThemeInfo() {}

    public int id;
    public int type;
    public int versionCode;
    public String versionName;
    public String pkgName;
    public String themeName;
    public String barName;
    /**
     * Holds one of the three ITEM_ constants below: the download task sets ITEM_INSTALLING first,
     * then ITEM_INSTALLED or ITEM_NOT_INSTALLED.
     */
    public int installed;
    public static final int ITEM_INSTALLING = 0;
    public static final int ITEM_INSTALLED = 1;
    public static final int ITEM_NOT_INSTALLED = 2;
    public String barIconUrl;
    public String barIconUrl_mdpi;
    public String barIconUrl_hdpi;
    public String barIconUrl_xhdpi;
    public String barIconUrl_xxhdpi;
    public String smallBarIconUrl_mdpi;
    public String smallBarIconUrl_hdpi;
    public String smallBarIconUrl_xhdpi;
    public String smallBarIconUrl_xxhdpi;
    public String webUrl;
    public String wgtUrl;
    public String desc;
    public String smallBarIcons;
    /**
     * After a successful install this points to barout/<folder name> under external storage.
     */
    public String indexFilePath;
    public boolean needPause;
    public String[] previewPhotos;
    public int status = 0;
    public int previewPhotoQuantity;
    public String previewPhotoUrls;
    public boolean isSupportSlide;

    /*theme*/
    public String themePkgDownloadUrl;
    public String themePkgSize;
    public String themeIndex;
    public float startLevel;
    public boolean isPreIcon;
    public boolean isLocal;
    public boolean isDefaultTheme;
}
