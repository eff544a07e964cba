package com.ixtanex.uhome.barui.layout.userlayout.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.preference.Preferences;
import com.ixtanex.uhome.preference.PreferencesProvider;

import java.util.List;

/**
 * Photo and camera helpers of the camera item.
 */
public class CameraUtils {
    /** How far a preview size's shape (width / height) may be from the picture's. */
    private static final double ASPECT_TOLERANCE = 0.05;
    /** The columns of a photo that PhotoInfo holds. */
    private static final String[] PHOTO_COLUMNS = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};

    /** The newest photo of the camera's folders in the media store, or null when there is none. */
    public static PhotoInfo getLatestPhotoInfo(Context context, ContentResolver resolver) {
        return firstPhoto(resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_COLUMNS,
                MediaStore.Images.Media.DATA + " LIKE ? OR " + MediaStore.Images.Media.DATA + " LIKE ?",
                new String[] {Utils.FIND_PHOTO_PATH + "/%", Utils.FIND_PHOTO_PATH_MY_PHOTO + "/%"},
                MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC"));
    }

    /** The first photo that a query of PHOTO_COLUMNS found, or null. */
    private static PhotoInfo firstPhoto(Cursor cursor) {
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
        return firstPhoto(context.getContentResolver().query(uri, PHOTO_COLUMNS, null, null, null));
    }

    /** Lets the user pick one image of the gallery. */
    public static Intent pickIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /** Opens an image of the media store in a viewer. */
    public static Intent viewPicIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The largest preview size of the picture's shape (width by height), or null when none has it. */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || height <= 0) {
            return null;
        }
        double ratio = (double) width / height;
        Camera.Size optimal = null;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - ratio) <= ASPECT_TOLERANCE
                    && (optimal == null || size.width * size.height > optimal.width * optimal.height)) {
                optimal = size;
            }
        }
        return optimal;
    }

    /** The setting that the torch goes out when the screen locks. */
    public static boolean isCloseFlashWhenScreenLocked(Context context) {
        return context.getSharedPreferences(PreferencesProvider.PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getBoolean(Preferences.BAR_FLASH_SCREEN_LOCK,
                        context.getResources().getBoolean(R.bool.bar_flash_close_default));
    }

    /**
     * The photo at path, turned by rotation degrees and cut from its middle to fill width by
     * height pixels; null when it cannot be read.
     */
    public static Bitmap getCropedBarBitmap(String path, int rotation, int width, int height) {
        if (path == null || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        boolean turned = rotation % 180 != 0;
        int photoWidth = turned ? options.outHeight : options.outWidth;
        int photoHeight = turned ? options.outWidth : options.outHeight;
        if (photoWidth <= 0 || photoHeight <= 0) {
            return null;
        }
        // Decoded no larger than needed: halved while both sides still cover the target.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (photoWidth / (options.inSampleSize * 2) >= width
                && photoHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (decoded == null) {
            return null;
        }
        int turnedWidth = turned ? decoded.getHeight() : decoded.getWidth();
        int turnedHeight = turned ? decoded.getWidth() : decoded.getHeight();
        float scale = Math.max((float) width / turnedWidth, (float) height / turnedHeight);
        // The middle part of the decoded photo that, turned and scaled, fills width by height.
        int cropWidth = Math.min(decoded.getWidth(), Math.round((turned ? height : width) / scale));
        int cropHeight = Math.min(decoded.getHeight(), Math.round((turned ? width : height) / scale));
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(decoded, (decoded.getWidth() - cropWidth) / 2,
                (decoded.getHeight() - cropHeight) / 2, cropWidth, cropHeight, matrix, true);
        if (cropped != decoded) {
            decoded.recycle();
        }
        return cropped;
    }
}
