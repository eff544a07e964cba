package com.ixtanex.uhome.blurglass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Drawing helpers of the blur.
 */
public class Utils {
    /**
     * Draws view, laid out at width × height and scaled down by downSampling, over background
     * (if any) into dest; dest is made anew when it is null or of another size.
     */
    public static Bitmap drawViewToBitmap(Bitmap dest, View view, int width, int height,
            int downSampling, Drawable background) {
        int w = width / downSampling;
        int h = height / downSampling;
        if (dest == null || dest.getWidth() != w || dest.getHeight() != h) {
            dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Canvas canvas = new Canvas(dest);
        canvas.scale(1f / downSampling, 1f / downSampling);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        view.draw(canvas);
        return dest;
    }
}
