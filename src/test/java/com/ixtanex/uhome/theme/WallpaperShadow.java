package com.ixtanex.uhome.theme;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names android.app.wallpaper.WallpaperDescription,
 * which SDK 35 lacks, so WallpaperManager cannot load under it. This one keeps the bitmap set
 * and gives it back as the wallpaper's drawable, or fails as a test tells it.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    static Bitmap sBitmap;
    /** When set, the wallpaper service fails to take a bitmap with this. */
    static IOException sError;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
        if (sError != null) {
            throw sError;
        }
        sBitmap = fullImage;
        return 1;
    }

    @Implementation
    protected Drawable getDrawable() {
        return sBitmap == null ? null
                : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), sBitmap);
    }

    @Resetter
    public static void reset() {
        sBitmap = null;
    }
}
