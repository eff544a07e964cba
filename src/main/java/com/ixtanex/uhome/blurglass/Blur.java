package com.ixtanex.uhome.blurglass;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtanex.uhome.R;

/**
 * Blurs bitmaps, in plain Java: three box blurs one after the other come close to a Gaussian
 * blur. (ScriptC_threshold would do it in RenderScript, whose bitcode a Maven build can't make.)
 */
public class Blur {
    private static final int PASSES = 3;

    /** A blurred copy of sentBitmap, by the radius that the resources give. */
    public static Bitmap apply(Context context, Bitmap sentBitmap) {
        return apply(sentBitmap, context.getResources().getInteger(R.integer.blurRadius));
    }

    /** A blurred copy of sentBitmap; each pixel mixes those up to radius pixels away. */
    static Bitmap apply(Bitmap sentBitmap, int radius) {
        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] scratch = new int[w * h];
        sentBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius / PASSES);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, scratch, w, h, r, 1, w);
            boxBlur(scratch, pixels, h, w, r, w, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Averages each line of src over a window of 2r+1 pixels into dst, the edge pixels repeated.
     * There are `lines` lines of `count` pixels `step` apart; each starts `lineStep` after the
     * one before.
     */
    private static void boxBlur(int[] src, int[] dst, int count, int lines, int r, int step,
            int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int k = -r; k <= r; k++) {
                int p = src[start + Math.max(0, Math.min(count - 1, k)) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < count; i++) {
                dst[start + i * step] = (a / window) << 24 | (red / window) << 16
                        | (green / window) << 8 | blue / window;
                int out = src[start + Math.max(0, i - r) * step];
                int in = src[start + Math.min(count - 1, i + r + 1) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
