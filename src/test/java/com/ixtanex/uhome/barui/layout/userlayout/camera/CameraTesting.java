package com.ixtanex.uhome.barui.layout.userlayout.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.userlayout.flashlight.FlashLightFullScreenView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** The phone's cameras and photos for the camera tests, and the camera's threads let run. */
public final class CameraTesting {
    private CameraTesting() {
    }

    /**
     * A back camera (id 0) and a front one (id 1). The camera's state is static, so it starts
     * closed in each test.
     */
    public static void setUpCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        CameraManager.sCameraState = CameraManager.CAMERA_STATE_CLOSED;
        CameraManager.sCameraFinalResult = CameraManager.RELEASE_CAMERA;
        CameraManager.sCurrentFlashState = CameraManager.FLASH_ICON_HIDE;
        FlashLightFullScreenView.mFlashFullscreenShownAtLast = false;
    }

    /** Sets the flash modes that camera 0 offers: ShadowCamera keeps one set of parameters per camera. */
    public static void setFlashModes(String... modes) {
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).setSupportedFlashModes(modes);
        camera.release();
    }

    /** A photo taken by the phone's camera: its file in the camera folder and its media-store row. */
    public static PhotoInfo addPhoto(String name, long dateTaken) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String path = Utils.saveImage(Utils.FIND_PHOTO_PATH, name, jpeg.toByteArray());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return new PhotoInfo(path, (int) id, 0);
    }

    /** Lets the camera's threads and the main looper run until done holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
