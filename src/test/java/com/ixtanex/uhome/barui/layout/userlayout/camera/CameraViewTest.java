/*
 * Checks the camera item on the bar, which shows a photo that CameraManager picks on a worker
 * thread. By default it shows the media store's photo with the latest DATE_TAKEN; a photo chosen
 * through CameraUtils wins while its file exists. A default picture shows when the
 * "bar_ui_camera_photo" preference is off. Photos come from CameraTesting.addPhoto, and changes
 * are seen with waitFor after a launcher resume or a media-mounted broadcast.
 */
package com.ixtanex.uhome.barui.layout.userlayout.camera;

import static com.ixtanex.uhome.barui.layout.userlayout.camera.CameraTesting.addPhoto;
import static com.ixtanex.uhome.barui.layout.userlayout.camera.CameraTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.barui.BarScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        CameraTesting.setUpCameras();
    }

    /**
     * Null when the manager shows no photo, a value the waits compare against.
     */
    private static String shownPath(CameraManager manager) {
        PhotoInfo shown = manager.getCurrentShowingBarPhotoInfo();
        return shown == null ? null : shown.getPhotoPath();
    }

    @Test
    public void theItemShowsTheNewestPhotoATapOpensItAndANewerOneShowsOnReturnOrWhenStorageIsMounted() {
        addPhoto("older.jpg", 1000);
        // DATE_TAKEN 2000 beats 1000, so newest.jpg is expected while both rows exist.
        PhotoInfo newest = addPhoto("newest.jpg", 2000);
        BarScreen screen = new BarScreen();
        CameraView item = (CameraView) screen.item("camera");
        CameraManager manager = screen.launcher.getCameraManager();
        // The worker records the photo before it posts the message that hides "No photos".
        waitFor(() -> newest.getPhotoPath().equals(shownPath(manager))
                && item.mNoContentLayout.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, item.mIgvPic.getVisibility());

        screen.tap(BarScreen.center(item.mIgvPicAround));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://media/external/images/media/" + newest.getPhotoId(),
                viewer.getDataString());
        assertEquals("image/*", viewer.getType());
        assertFalse(screen.launcher.getCameraFullScreenView().isOpen());

        PhotoInfo taken = addPhoto("taken.jpg", 3000);
        // Resuming the launcher makes the manager look again and pick the photo with DATE_TAKEN
        // 3000.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen.launcher);
        waitFor(() -> taken.getPhotoPath().equals(shownPath(manager)));

        PhotoInfo mounted = addPhoto("mounted.jpg", 4000);
        // Robolectric registers the manifest's receivers by their actions alone: no file: data here.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        waitFor(() -> mounted.getPhotoPath().equals(shownPath(manager)));
    }

    @Test
    public void theBarShowsTheChosenPhotoWhileItsFileIsThereTheDefaultPictureWhenOffOrElseNoPhoto() {
        BarScreen screen = new BarScreen();
        CameraView item = (CameraView) screen.item("camera");
        CameraManager manager = screen.launcher.getCameraManager();
        // With no photos stored, the item stops showing a last photo, shows the no_photo text and
        // holds no photo info.
        waitFor(() -> !item.mIsShowingLastPhoto);
        assertEquals(View.VISIBLE, item.mNoContentLayout.getVisibility());
        assertEquals(mContext.getString(R.string.no_photo), item.mTvNoContent.getText().toString());
        assertNull(manager.getCurrentShowingBarPhotoInfo());

        // Chosen in the settings, then back on the home screen.
        PhotoInfo chosen = addPhoto("chosen.jpg", 1000);
        PhotoInfo newest = addPhoto("newest.jpg", 2000);
        // The chosen photo is older than newest.jpg, yet it is shown while its file exists.
        CameraUtils.saveSelectedPhotoInfo(mContext, chosen);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen.launcher);
        waitFor(() -> chosen.getPhotoPath().equals(shownPath(manager))
                && item.mNoContentLayout.getVisibility() == View.GONE);

        // Once the file is gone, the next resume falls back to the newest photo.
        assertTrue(new File(chosen.getPhotoPath()).delete());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen.launcher);
        waitFor(() -> newest.getPhotoPath().equals(shownPath(manager)));

        // With the preference off, a resume clears the photo info and shows the default drawable
        // without the no-photo text.
        mContext.getSharedPreferences("com.ixtanex.uhome_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("bar_ui_camera_photo", false).commit();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen.launcher);
        waitFor(() -> shownPath(manager) == null && !item.mIsShowingLastPhoto);
        assertEquals(R.drawable.barhome_bg_camera_default,
                shadowOf(item.mIgvPic.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, item.mNoContentLayout.getVisibility());
    }
}
