package com.ixtanex.uhome.smart;

import android.graphics.Bitmap;

import java.io.File;

/**
 * File helpers of the smart app.
 */
public class Util {
    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // TODO(#14)
    }

    public static Bitmap getBitmapFromFilePath(String path) {
        // TODO(#14)
        return null;
    }
}
