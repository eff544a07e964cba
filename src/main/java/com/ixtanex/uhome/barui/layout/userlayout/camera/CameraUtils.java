package com.ixtanex.uhome.barui.layout.userlayout.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import java.util.List;

/**
 * Photo and camera helpers of the camera item.
 */
public class CameraUtils {
    public static PhotoInfo getLatestPhotoInfo(Context context, ContentResolver resolver) {
        // TODO(#6)
        return null;
    }

    public static PhotoInfo getSelectedPhotoInfo(Context context) {
        // TODO(#6)
        return null;
    }

    public static void saveSelectedPhotoInfo(Context context, PhotoInfo info) {
        // TODO(#6)
    }

    public static PhotoInfo getPhotoInfoAccordingToUri(Context context, Uri uri) {
        // TODO(#6)
        return null;
    }

    public static Intent pickIntent(Context context) {
        // TODO(#6)
        return null;
    }

    public static Intent viewPicIntent(Context context, Uri uri) {
        // TODO(#6)
        return null;
    }

    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // TODO(#6)
        return null;
    }

    public static boolean isCloseFlashWhenScreenLocked(Context context) {
        // TODO(#6)
        return false;
    }

    public static Bitmap getCropedBarBitmap(String path, int rotation, int width, int height) {
        // TODO(#6)
        return null;
    }
}
