package com.ixtanex.uhome.smart;

import android.graphics.Bitmap;

import com.ixtanex.uhome.theme.ThemeUtil;

import java.io.File;

/**
 * File helpers of the smart app.
 */
public class Util {
    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** The picture at path, at half its width and height; null when there is none. */
    public static Bitmap getBitmapFromFilePath(String path) {
        return ThemeUtil.getBitmapFromFilePath(path);
    }
}
