package com.ixtanex.uhome.blurglass;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps.
 */
public class Blur {
    /** A blurred copy of sentBitmap. */
    public static Bitmap apply(Context context, Bitmap sentBitmap) {
        // TODO(#11)
        return sentBitmap;
    }
}
