/*
 * Stand-in for android.app.wallpaper.WallpaperDescription, an Android 16 (SDK 36) class. The host
 * here, Robolectric 4.18.1 on SDK 35, names it in its WallpaperManager shadow, while SDK 35 lacks
 * it, so WallpaperManager could not load at all. Only the member that the shadow calls.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    private final SparseArray<Rect> mCropHints = new SparseArray<Rect>();

    /** The crop of the wallpaper for each screen orientation. */
    public SparseArray<Rect> getCropHints() {
        return mCropHints;
    }
}
