package com.ixtanex.uhome.barui.layout.userlayout.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixtanex.uhome.preference.PreferencesProvider;

import java.util.List;

/**
 * Photo and camera helpers of the camera item.
 */
public class CameraUtils {
    public static PhotoInfo getLatestPhotoInfo(Context context, ContentResolver resolver) {
        // TODO(#6)
        return null;
    }

    /** The photo chosen in the settings for the bar, or null when none is chosen. */
    public static PhotoInfo getSelectedPhotoInfo(Context context) {
        String path = PreferencesProvider.Camera.getCustomPhotoPath(context);
        if (path == null) {
            return null;
        }
        return new PhotoInfo(path, PreferencesProvider.Camera.getCustomPhotoId(context),
                PreferencesProvider.Camera.getCustomPhotoRotation(context));
    }

    /** Keeps the chosen bar photo; null forgets it, and the bar shows the newest photo again. */
    public static void saveSelectedPhotoInfo(Context context, PhotoInfo info) {
        PreferencesProvider.Camera.setCustomPhotoPath(context, info == null ? null : info.getPhotoPath());
        PreferencesProvider.Camera.setCustomPhotoId(context, info == null ? 0 : info.getPhotoId());
        PreferencesProvider.Camera.setCustomPhotoRotation(context,
                info == null ? 0 : info.getPhotoRotation());
    }

    /** The file, id and turn of a picked media-store image; null when the uri names none. */
    public static PhotoInfo getPhotoInfoAccordingToUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst() || cursor.getString(1) == null) {
                return null;
            }
            return new PhotoInfo(cursor.getString(1), cursor.getInt(0), cursor.getInt(2));
        } finally {
            cursor.close();
        }
    }

    /** Lets the user pick one image of the gallery. */
    public static Intent pickIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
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
