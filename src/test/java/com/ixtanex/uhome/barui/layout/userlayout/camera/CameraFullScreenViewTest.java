/*
 * Exercises the camera page that a right swipe on the camera item opens, against Robolectric's
 * shadow cameras. setUp registers back camera 0 and front camera 1, builds the launcher and
 * reports the preview surface as ready. CameraManager's static sCameraState and its mCamera change
 * on worker threads, so each step is followed by waitFor. The tests cover a photo taken through
 * autofocus, cycling and keeping the flash mode, and switching to the front camera.
 */
package com.ixtanex.uhome.barui.layout.userlayout.camera;

import static com.ixtanex.uhome.barui.layout.userlayout.camera.CameraTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.preference.PreferencesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraFullScreenViewTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private BarScreen mScreen;
    private CameraFullScreenView mPage;
    private CameraManager mManager;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        CameraTesting.setUpCameras();
        mScreen = new BarScreen();
        mPage = mScreen.launcher.getCameraFullScreenView();
        mManager = mScreen.launcher.getCameraManager();
        // What the host does once the preview has been drawn: Robolectric draws no surfaces.
        TextureView preview = mPage.findViewById(R.id.full_camera_view);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
    }

    /** Waits for camera id to preview and gives it its first frame; returns it. */
    private Camera previewOf(int id) {
        // Waits for a previewing camera whose id was the last one opened, so after a switch the
        // old camera's handle does not pass.
        waitFor(() -> mManager.mCamera != null && shadowOf(mManager.mCamera).isPreviewing()
                && ShadowCamera.getLastOpenedCameraId() == id);
        Camera camera = mManager.mCamera;
        // An empty first frame is what the wait for OPENED below depends on.
        shadowOf(camera).invokePreviewCallback(new byte[0]);
        waitFor(() -> CameraManager.sCameraState == CameraManager.CAMERA_STATE_OPENED);
        return camera;
    }

    private void openPage() {
        mScreen.swipe(mScreen.center("camera"), mScreen.bar().getWidth() / 2, 0);
        assertTrue(mPage.isOpen());
    }

    private void closePage() {
        mScreen.launcher.onBackPressed();
        BarScreen.settle();
        // The release completes on another thread; the next openPage relies on the CLOSED state.
        waitFor(() -> CameraManager.sCameraState == CameraManager.CAMERA_STATE_CLOSED);
    }

    @Test
    public void thePageOpensThePreviewAndTheShutterSavesAPhotoThatTheBarAndTheThumbnailShow() {
        openPage();
        Camera camera = previewOf(0);
        assertTrue(mPage.mShutterButton.isEnabled());

        // The shutter tap asks for autofocus first, and the successful focus callback leads to the
        // picture. After it, the thumbnail and bar photo info are both set and the state is back
        // at OPENED.
        mScreen.tap(BarScreen.center(mPage.mShutterButton));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        waitFor(() -> mManager.getCurrentShowingThumbnailInfo() != null
                && mManager.getCurrentShowingBarPhotoInfo() != null
                && CameraManager.sCameraState == CameraManager.CAMERA_STATE_OPENED);

        // Exactly one image row in the media store, for the photo just taken: a .jpg file in
        // Utils.FIND_PHOTO_PATH that the bar and the thumbnail both point at.
        Cursor rows = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        File photo = new File(rows.getString(0));
        rows.close();
        assertTrue(photo.exists());
        assertEquals(new File(Utils.FIND_PHOTO_PATH), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        assertEquals(photo.getPath(), mManager.getCurrentShowingBarPhotoInfo().getPhotoPath());
        assertEquals(photo.getPath(), mManager.getCurrentShowingThumbnailInfo().getPhotoPath());
        assertNotNull(mPage.mThumbnail.getDrawable());
        assertTrue(shadowOf(camera).isPreviewing());

        closePage();
        // Closing the page releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void theFlashGoesOnAutoOffInTurnIsKeptForTheNextOpeningAndTheFrontCameraHasNone() {
        openPage();
        Camera camera = previewOf(0);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, mPage.mFlashButton.getVisibility());

        // Taps cycle the mode from OFF to ON to AUTO; AUTO is stored through PreferencesProvider,
        // and the button switches to the auto icon.
        mScreen.tap(BarScreen.center(mPage.mFlashButton));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        mScreen.tap(BarScreen.center(mPage.mFlashButton));
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());
        assertEquals(CameraManager.FLASH_AUTO, PreferencesProvider.Camera.getCameraFlashMode(mContext));
        assertEquals(R.drawable.barhome_btn_camera_flashauto,
                shadowOf(mPage.mFlashButton.getDrawable()).getCreatedFromResId());

        closePage();
        // The old handle still reads camera 0's parameters, since ShadowCamera keeps one set per
        // camera: closing put the flash back to OFF.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        openPage();
        camera = previewOf(0);
        // Reopening restores AUTO from the preference.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());

        assertEquals(View.VISIBLE, mPage.mToggleButton.getVisibility());
        mScreen.tap(BarScreen.center(mPage.mToggleButton));
        // The toggle opens front camera 1 and releases the back one; with the front camera the
        // flash button is GONE.
        previewOf(1);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(View.GONE, mPage.mFlashButton.getVisibility());
        closePage();
    }
}
