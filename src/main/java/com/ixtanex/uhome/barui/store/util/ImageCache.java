package com.ixtanex.uhome.barui.store.util;

import android.content.Context;

/**
 * The memory and disk cache of the ImageFetcher.
 */
public class ImageCache {
    /** Where and how much an ImageCache keeps. */
    public static class ImageCacheParams {
        final Context context;
        final String uniqueName;
        float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            this.context = context;
            this.uniqueName = uniqueName;
        }

        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }
}
