package com.ixtanex.uhome.blurglass;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Drawing helpers of the blur.
 */
public class Utils {
    /** Draws view, scaled down by downSampling, over background into dest (made if null). */
    public static Bitmap drawViewToBitmap(Bitmap dest, View view, int width, int height,
            int downSampling, Drawable background) {
        // TODO(#11)
        return dest;
    }
}
