/*
 * Drives the flashlight page through a simulated bar and checks the camera that the CameraManager
 * holds. setUp seeds the camera list, saves a bar order with flashlight in it, builds a BarScreen
 * and hands the page's preview a surface. Each test then swipes the item open and waits on the
 * static CameraManager.sCameraState until the wanted state. It then inspects the camera's flash
 * mode and its Robolectric shadow. The supported flash modes are shared CameraTesting state, so a
 * test that adds torch relies on tearDown to take it away again.
 */
package com.ixtanex.uhome.barui.layout.userlayout.flashlight;

import static com.ixtanex.uhome.barui.layout.userlayout.camera.CameraTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.layout.userlayout.camera.CameraManager;
import com.ixtanex.uhome.barui.layout.userlayout.camera.CameraTesting;
import com.ixtanex.uhome.barui.layout.userlayout.camera.SpecialMachine;
import com.ixtanex.uhome.preference.Preferences;
import com.ixtanex.uhome.preference.PreferencesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashLightFullScreenViewTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private BarScreen mScreen;
    private FlashLightFullScreenView mPage;
    private CameraManager mManager;

    /** A phone whose camera closes when the screen locks. */
    @Implements(SpecialMachine.class)
    public static class CameraClosingPhone {
        @Implementation
        protected static boolean isCloseCameraWhenScreenLocked() {
            return true;
        }
    }

    @Before
    public void setUp() {
        CameraTesting.setUpCameras();
        PreferencesProvider.Interface.BarUiItem.saveBarItemOrder(mContext, "bar_item_Order",
                "flashlight,camera,weather,note,dialer,recentapp,com.ixtanex.picture.zipai,"
                        + "com.ixtanex.game.aixiaochu");
        mScreen = new BarScreen();
        mPage = mScreen.launcher.getFlashLightFullScreenView();
        mManager = mScreen.launcher.getCameraManager();
        // What the host does once the torch's small preview has been drawn.
        ((TextureView) mPage.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 10, 10);
    }

    @After
    public void tearDown() {
        // Drops torch from the supported modes so the next test starts on a phone without it,
        // which the first test's opening steps expect.
        CameraTesting.setFlashModes("auto", "on", "off");
    }

    private void waitForState(int state) {
        // The field is static, so it is shared by every CameraManager; CameraTesting.waitFor is
        // used instead of a single assert, so the check waits until the state equals the wanted
        // one.
        waitFor(() -> CameraManager.sCameraState == state);
    }

    private Camera openPageWithTorch() {
        // A horizontal drag of half the bar's width from the flashlight item's center, with no
        // vertical move, is the gesture that opens the page.
        mScreen.swipe(mScreen.center("flashlight"), mScreen.bar().getWidth() / 2, 0);
        assertTrue(mPage.isOpen());
        waitForState(CameraManager.CAMERA_STATE_OPENED);
        Camera torch = mManager.mCamera;
        // With torch supported, opening must leave the camera in torch mode with its preview
        // running.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getParameters().getFlashMode());
        assertTrue(shadowOf(torch).isPreviewing());
        return torch;
    }

    @Test
    public void withoutATorchModeThePageSaysSoAndWithOneATapTurnsTheTorchOffAndOn() {
        // Without torch in the mode list the page still opens but shows the not-supported toast,
        // ends with the camera closed and FLASHLIGHT_SUPPORT false.
        mScreen.swipe(mScreen.center("flashlight"), mScreen.bar().getWidth() / 2, 0);
        assertTrue(mPage.isOpen());
        waitFor(() -> mContext.getString(R.string.flashlight_notsupport)
                .equals(ShadowToast.getTextOfLatestToast()));
        waitForState(CameraManager.CAMERA_STATE_CLOSED);
        assertFalse(CameraManager.FLASHLIGHT_SUPPORT);
        mScreen.launcher.onBackPressed();
        BarScreen.settle();

        CameraTesting.setFlashModes("auto", "on", "off", "torch");
        Camera torch = openPageWithTorch();
        // A tap on the page's center sets flash mode off and releases the camera, so this Camera
        // object is finished afterwards.
        mScreen.tap(BarScreen.center(mPage));
        waitForState(CameraManager.CAMERA_STATE_CLOSED);
        assertTrue(shadowOf(torch).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch.getParameters().getFlashMode());

        // A second tap opens a new camera, which is why the check reads mManager.mCamera rather
        // than the released torch.
        mScreen.tap(BarScreen.center(mPage));
        waitForState(CameraManager.CAMERA_STATE_OPENED);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, mManager.mCamera.getParameters().getFlashMode());
        // Back closes the page and takes the camera to the closed state as well.
        mScreen.launcher.onBackPressed();
        BarScreen.settle();
        waitForState(CameraManager.CAMERA_STATE_CLOSED);
        assertFalse(mPage.isOpen());
    }

    @Test
    @Config(instrumentedPackages = "com.ixtanex.uhome.barui.layout.userlayout.camera",
            shadows = CameraClosingPhone.class)
    public void onScreenOffAPhoneThatClosesTheCameraGetsTheTorchBackUnlessItIsSetToGoOut() {
        // The torch mode added here is removed again by tearDown.
        CameraTesting.setFlashModes("auto", "on", "off", "torch");
        Camera torch = openPageWithTorch();
        // With BAR_FLASH_SCREEN_LOCK true, screen-off leaves the very same camera open and
        // unreleased.
        mContext.getSharedPreferences(PreferencesProvider.PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putBoolean(Preferences.BAR_FLASH_SCREEN_LOCK, true).commit();
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        BarScreen.settle();
        assertSame(torch, mManager.mCamera);
        assertFalse(shadowOf(torch).isReleased());

        // With the setting false, screen-off releases the camera and the manager opens a fresh one
        // in torch mode.
        mContext.getSharedPreferences(PreferencesProvider.PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putBoolean(Preferences.BAR_FLASH_SCREEN_LOCK, false).commit();
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // All three conditions are needed so the wait does not stop between the release and the
        // reopen.
        waitFor(() -> shadowOf(torch).isReleased() && mManager.mCamera != null
                && CameraManager.sCameraState == CameraManager.CAMERA_STATE_OPENED);
        assertNotSame(torch, mManager.mCamera);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, mManager.mCamera.getParameters().getFlashMode());
    }
}
