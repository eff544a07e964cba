package com.ixtanex.uhome.theme;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names android.app.wallpaper.WallpaperDescription,
 * which SDK 35 lacks, so WallpaperManager cannot load under it. This one keeps the bitmap set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    static Bitmap sBitmap;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        sBitmap = fullImage;
        return 1;
    }
}
