/*
 * Drives one camera through open, preview, capture and close for a camera screen, and separately
 * opens the default camera in torch mode as a flashlight. Opening and closing run on short-lived
 * background threads and are serialised through the static sCameraState plus sCameraFinalResult,
 * which holds the most recent request. When one operation finishes it checks that request and
 * starts the opposite one if the caller has changed its mind meanwhile. A camera open counts as
 * complete only when the first preview frame arrives. Progress, flash icon state and results are
 * reported by posting message codes to the full-screen view's Handler.
 */
package com.ixtanex.uhome.barui.layout.userlayout.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.widget.Toast;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.ScreenOffBroadcastReciver;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.userlayout.flashlight.FlashLightFullScreenView;
import com.ixtanex.uhome.preference.PreferencesProvider;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as the listener for the camera TextureView and as the preview callback used to detect the
 * first frame; the flash TextureView gets its own anonymous listener.
 */
public class CameraManager implements SurfaceTextureListener, PreviewCallback {
    public static final String TAG = "MyCameraManager";
    /**
     * Rotation in degrees last computed for a JPEG by getJpegRotation; savePhoto writes it into
     * the MediaStore orientation column on devices that need it, and releaseCamera resets it to 0.
     */
    public static int mRotation;

    /**
     * Cleared by initFlash when the default camera does not list torch flash mode, and set again
     * when it does.
     */
    public static boolean FLASHLIGHT_SUPPORT = true;

    public Camera mCamera = null;
    private Context mContext = null;
    private Handler mCameraFullScreenViewHandler = null;
    private CameraFullScreenView mCameraFullScreenView = null;
    public Handler mCameraViewHandler = null;
    public CameraView mCameraView = null;
    public TextureView mTextureView = null;
    private TextureView mFlashTextureView = null;
    private SurfaceTexture mSurfaceTexture = null;
    private SurfaceTexture mFlashSurfaceTexture = null;
    private CameraInfo mCameraInfo = new CameraInfo();
    /**
     * Device orientation rounded to 0, 90, 180 or 270 by roundOrientation, or ORIENTATION_UNKNOWN
     * before the first reading and after release.
     */
    public int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Raw orientation value from the listener, not rounded, so it can also be ORIENTATION_UNKNOWN;
     * initCamera reads it to fix up front-camera display rotation on some devices.
     */
    public int mOriginOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    /**
     * Id passed to Camera.open by initCamera; toggleCamera flips it between 0 and 1, and id 1 is
     * the case where the flash icon is hidden.
     */
    public int mCurrentCamId = -1;

    public boolean mPreviewEnable = false;
    /**
     * Makes onPreviewFrame act on the first frame only; both release paths reset it so the next
     * open is reported again.
     */
    public boolean mFirstPreviewFrameGot = false;
    private int pictureWidth = 0;
    private int pictureHeight = 0;
    private PhotoInfo mLatestPhotoInfo = null;
    private PhotoInfo mCurrentShowingBarPhotoInfo = null;
    private PhotoInfo mCurrentShowingThumbnailInfo = null;
    /**
     * Set when doInit opened the camera but had no SurfaceTexture to preview on, so
     * onSurfaceTextureAvailable knows to retry on flagged devices.
     */
    private boolean mIsSetPropertyFail = false;
    /**
     * Remembers whether the current capture started an autofocus, so onPictureTaken only cancels
     * autofocus in that case.
     */
    private boolean mAutoFoucusSupport = false;

    public static final int FLASH_OPEN = 1;
    public static final int FLASH_AUTO = 2;
    public static final int FLASH_CLOSE = 3;
    public static final int FLASH_ICON_HIDE = 4;

    public static final short INIT_CAMERA = 1;
    public static final short RELEASE_CAMERA = 2;

    public static final int CAMERA_STATE_OPENED = 0x001;
    public static final int CAMERA_STATE_CLOSED = 0x002;
    public static final int CAMERA_STATE_TAKING_PICTURE = 0x003;
    public static final int CAMERA_STATE_OPENING = 0x004;
    public static final int CAMERA_STATE_CLOSING = 0x005;

    public static final int HANDLE_PLAY_SOUND = 7;

    /**
     * Shared across all instances because it is static; each open or close path moves it CLOSED to
     * OPENING to OPENED to CLOSING to CLOSED, with TAKING_PICTURE between shots.
     */
    public static int sCameraState = CAMERA_STATE_CLOSED;
    public static int sCurrentFlashState = FLASH_ICON_HIDE;
    /**
     * Latest request, INIT_CAMERA or RELEASE_CAMERA; it is written before any state check so a
     * request made mid-transition is honoured when that transition ends.
     */
    public static int sCameraFinalResult = RELEASE_CAMERA;
    /**
     * Guards only the check-and-set of sCameraState in the do* threads; the actual open and
     * release work runs after it is unlocked.
     */
    public static ReentrantLock mLock = new ReentrantLock();

    /**
     * Filled by setCameraPropty from the camera's supported focus modes; takePicture reads it to
     * decide whether to autofocus first.
     */
    List<String> mFocusModeList;

    private OrientationEventListener mOrientationEventListener;

    public static final int ORIENTATION_HYSTERESIS = 5;

    public PhotoInfo getCurrentShowingThumbnailInfo() {
        return mCurrentShowingThumbnailInfo;
    }

    public void setCurrentShowingThumbnailInfo(PhotoInfo photoInfo) {
        mCurrentShowingThumbnailInfo = photoInfo;
    }

    public PhotoInfo getCurrentShowingBarPhotoInfo() {
        return mCurrentShowingBarPhotoInfo;
    }

    public void setCurrentShowingBarPhotoInfo(PhotoInfo currentShowingPhotoInfo) {
        mCurrentShowingBarPhotoInfo = currentShowingPhotoInfo;
    }

    public PhotoInfo getLatestPhotoInfo() {
        return mLatestPhotoInfo;
    }

    public void setLatestPhotoInfo(PhotoInfo latestPhotoInfo) {
        this.mLatestPhotoInfo = latestPhotoInfo;
    }

    /**
     * Registers the screen-off callback with the launcher and starts on the back camera; the
     * orientation listener is created here but enabled only by initCamera and disabled by
     * releaseCamera.
     */
    public CameraManager(Context context) {
        mContext = context;
        ((LauncherApplication) context.getApplicationContext()).getLauncher().setScreenOffBroadcastReciver(mScreenCallback);
        mCurrentCamId = CameraInfo.CAMERA_FACING_BACK;

        // Every reading is kept raw in mOriginOrientation, but unknown readings leave the rounded
        // mOrientation untouched.
        mOrientationEventListener = new OrientationEventListener(context) {
            public void onOrientationChanged(int orientation) {
                mOriginOrientation = orientation;
                if (orientation == ORIENTATION_UNKNOWN) return;
                mOrientation = roundOrientation(orientation, mOrientation);
            }
        };
    }

    /*
     *
     * 将方向取整到最接近的90度倍数，带滞后处理.
     *
     * @param orientation the orientation 当前的方向
     * @param orientationHistory the orientation history
     * @return 取整后的方向，变化不足时返回原来的方向
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        // The first reading (history unknown) is always snapped; later readings must move at least
        // 45 + 5 = 50 degrees from the current value before the result changes, which keeps it
        // from flickering near a boundary.
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            // Distance is taken the short way round the circle: history 0 and reading 350 give
            // 350, then min(350, 10) = 10, so the result stays 0.
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        // Snapping adds 45 and truncates to a multiple of 90: reading 141 with history 90 has
        // distance 51, so (141 + 45) / 90 * 90 = 180; reading 310 with history 0 gives 355 / 90 *
        // 90 = 270; 350 from unknown gives 395 / 90 * 90 % 360 = 0.
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * This can only be used after opened.
     */
    public int getJpegRotation(int cameraId, int orientation) {
        // Reads mCameraInfo as filled by initCamera, so the result follows the camera that was
        // opened; an unknown orientation yields 0.
        int rotation = 0;

        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            CameraInfo info = mCameraInfo;
            // Front camera subtracts the device orientation because its image is mirrored, e.g.
            // sensor 270 and device 90 give (270 - 90 + 360) % 360 = 180; two device flags replace
            // this with the reversed difference or add 180.
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
                if (SpecialMachine.isFrontVerticalDataMirror()) {
                    rotation = (-info.orientation + orientation + 360) % 360;
                } else if (SpecialMachine.isFrontAllDataMirror()) {
                    rotation = (info.orientation - orientation + 180 + 360) % 360;
                }
            } else {
                // Back camera adds the two, e.g. sensor 90 and device 90 give 180, and device 270
                // gives 0.
                rotation = (info.orientation + orientation) % 360;
            }
        }
        return rotation;
    }

    /**
     * 函数名称 : initFlash
     * 功能描述 : 以手电筒模式打开相机闪光灯.
     */
    private void initFlash() {
        // Runs on the doInitFlash thread with sCameraState already OPENING; opens the default
        // camera rather than mCurrentCamId.
        SystemClock.sleep(100);
        Log.e("bruce1", "open Flash.");
        // 打开相机设备
        Log.d(TAG, "init FLASH");
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // Torch is only turned on when the device lists FLASH_MODE_TORCH; a null list from
            // getSupportedFlashModes falls to the unsupported branch.
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
                FLASHLIGHT_SUPPORT = true;

                // A preview is started on the flash TextureView's surface; if that surface has not
                // become available yet, the texture passed is null.
                mCamera.setPreviewTexture(mFlashSurfaceTexture);
                mCamera.startPreview();
                sCameraState = CAMERA_STATE_OPENED;

                // A release requested while the torch was opening is carried out now, because
                // doReleaseFlash skipped it while the state was not OPENED.
                if (sCameraFinalResult == RELEASE_CAMERA) {
                    doReleaseFlash();
                }
            } else {
                FLASHLIGHT_SUPPORT = false;
                // A toast is shown from the main thread: this worker thread has no Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, R.string.flashlight_notsupport, Toast.LENGTH_LONG).show();
                    }
                });
                // State is forced to OPENED so doReleaseFlash passes its state check and closes
                // the camera that was opened but cannot give a torch.
                sCameraState = CAMERA_STATE_OPENED;
                doReleaseFlash();
            }

        } catch (Exception ex) {
            Log.e(TAG, "FLASHLIGHT_MODE initCamera exception." + ex.getMessage());
            // Same forcing on any failure, including Camera.open throwing, so the state machine
            // returns to CLOSED via releaseFlash.
            sCameraState = CAMERA_STATE_OPENED;
            doReleaseFlash();
        }
    }

    /**
     * 函数名称 : initCamera
     * 功能描述 : 进行相机的启动初始化.
     */
    private void initCamera() {

        // Orientation tracking runs only while a camera session is active, so mOrientation is
        // fresh when a picture is taken.
        if (null != mOrientationEventListener)
            mOrientationEventListener.enable();
        SystemClock.sleep(100);
        Log.e("bruce1", "open camera!!!");
        // 打开相机设备
        try {
            Log.e(TAG, "initCamera");
            // Both branches open by mCurrentCamId; failures are logged and leave mCamera null,
            // which is handled just below.
            if (mCurrentCamId == 0) {
                mCamera = Camera.open(0);
            } else {
                mCamera = Camera.open(mCurrentCamId);
            }
            Log.e(TAG, "open camera successed.");
        } catch (Exception ex) {
            Log.e(TAG, "initCamera exception." + ex.getMessage());
        }

        // On an open failure the view is told and the flash icon hidden; setting OPENED lets
        // doRelease run releaseCamera, which sets CLOSED and posts HANDLE_CAMERA_CLOSED.
        if (mCamera == null) {
            Log.e(TAG, "mCamera == null, OPEN_CAMERA_FAIL");
            mCameraFullScreenViewHandler.sendEmptyMessage(CameraFullScreenView.HANDLE_OPEN_CAMERA_FAIL);
            sCurrentFlashState = FLASH_ICON_HIDE;
            sCameraState = CAMERA_STATE_OPENED;
            doRelease();
        } else {
            if (mCameraInfo == null) {
                mCameraInfo = new CameraInfo();
            }
            int degrees = 0;
            int result;
            // Refreshes mCameraInfo for the chosen id; getJpegRotation depends on it for every
            // later capture.
            Camera.getCameraInfo(mCurrentCamId, mCameraInfo);
            if (mCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                // With degrees fixed at 0, a front sensor at 270 gives (360 - 270) % 360 = 90
                // after mirror compensation, while a back sensor at 90 gives 90.
                result = (mCameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360; // compensate the mirror
                // On flagged devices the front preview is turned a further 90 degrees in
                // landscape, one way or the other depending on the raw orientation, and by 180 in
                // portrait when the device is roughly upside down.
                if (SpecialMachine.isLandScapeFrontVerticalDataMirror()) {
                    Configuration configuration = mContext.getResources().getConfiguration();
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (mOriginOrientation > 0 && mOriginOrientation < 180) {
                            result = result + 90;
                        } else {
                            result = result - 90;
                        }
                    } else {
                        if (mOriginOrientation > 90 && mOriginOrientation < 270) {
                            result = result + 180;
                        }
                    }
                }
            } else {
                // back-facing
                result = (mCameraInfo.orientation - degrees + 360) % 360;
            }
            // modify the display orientation
            try {
                // A rejected display orientation is only logged; opening continues.
                mCamera.setDisplayOrientation(result);
            } catch (Exception e) {
                Log.e(TAG, "mCamera.setDisplayOrientation :" + e.getMessage());
            }

            // modify the flash display
            if (mCurrentCamId == 1) {
                // Camera id 1 gets no flash control: the icon is hidden and the flash state marked
                // hidden.
                mCameraFullScreenViewHandler.sendEmptyMessage(CameraFullScreenView.HANDLE_HIDE_FLASH);
                sCurrentFlashState = FLASH_ICON_HIDE;
            } else {
                try {
                    // The stored mode is reapplied through setCameraFlashState, which also saves
                    // it and updates the icon; any stored value other than open or auto is treated
                    // as close.
                    int flashMode = PreferencesProvider.Camera.getCameraFlashMode(mContext);
                    if (flashMode == FLASH_OPEN) {
                        setCameraFlashState(FLASH_OPEN);
                    } else if (flashMode == FLASH_AUTO) {
                        setCameraFlashState(FLASH_AUTO);
                    } else {
                        setCameraFlashState(FLASH_CLOSE);
                    }
                } catch (Exception ex) {
                    mCameraFullScreenViewHandler.sendEmptyMessage(CameraFullScreenView.HANDLE_HIDE_FLASH);
                    sCurrentFlashState = FLASH_ICON_HIDE;
                    Log.d(TAG, "set flash mode exception : " + ex.getMessage());
                }
            }

        }
    }

    /**
     * 函数名称 : releaseCamera
     * 功能描述 : 释放相机资源.
     */
    public void releaseCamera() {
        // Runs on the doRelease thread after the state was moved to CLOSING; each camera step has
        // its own try so a failure in one still lets the camera be released.
        if (null != mOrientationEventListener)
            mOrientationEventListener.disable();
        // 存在相机设备，则进行释放
        if (mCamera != null) {
            Log.e(TAG, "releaseCamera start.");

            try {
                // Removing the preview callback first stops onPreviewFrame from firing on a camera
                // that is being closed.
                mCamera.setPreviewCallback(null);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                Log.e(TAG, "setFlashMode(Parameters.FLASH_MODE_OFF)");
            } catch (Exception ex) {
                Log.e(TAG, "setFlashMode(Parameters.FLASH_MODE_OFF) Exception:" + ex.getMessage());
            }

            try {
                mCamera.stopPreview();
            } catch (Exception ex) {
                Log.e(TAG, "stopPreview exception : " + ex.getMessage());
            }
            try {
                mCamera.release();
                Log.d(TAG, "release camera success!");
            } catch (Exception e) {
                Log.e(TAG, "releaseCamera exception : " + e.getMessage());
            } finally {
                // The field is nulled in finally so later calls see no camera even if release
                // threw.
                mCamera = null;
            }
            Log.e(TAG, "releaseCamera end.");
        }

        if (mCameraInfo != null) {
            mCameraInfo = null;
        }
        // Orientation fields and the first-frame flag are reset so the next session starts from
        // scratch and reports its first frame.
        mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        mRotation = 0;
        mOriginOrientation = 0;
        mFirstPreviewFrameGot = false;
        sCameraState = CAMERA_STATE_CLOSED;

        // If doInit was called while closing, it only recorded INIT_CAMERA; the reopen is started
        // here. Otherwise the view learns the camera is closed.
        if (sCameraFinalResult == INIT_CAMERA) {
            doInit();
        } else {
            mCameraFullScreenViewHandler.sendEmptyMessage(CameraFullScreenView.HANDLE_CAMERA_CLOSED);
        }
    }

    /**
     * Torch counterpart of releaseCamera, turning flash off before stopping and releasing; it
     * posts nothing to the view and leaves orientation state alone.
     */
    private void releaseFlash() {
        // 存在相机设备，则进行释放
        if (mCamera != null) {
            Log.e(TAG, "releaseCamera start.");

            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                Log.e(TAG, "setFlashMode(Parameters.FLASH_MODE_OFF)");
            } catch (Exception ex) {
                Log.e(TAG, "setFlashMode(Parameters.FLASH_MODE_OFF) Exception:" + ex.getMessage());
            }

            try {
                mCamera.stopPreview();
            } catch (Exception ex) {
                Log.e(TAG, "stopPreview exception : " + ex.getMessage());
            }
            try {
                mCamera.release();
                Log.d(TAG, "release camera success!");
            } catch (Exception e) {
                Log.e(TAG, "releaseCamera exception : " + e.getMessage());
            } finally {
                mCamera = null;
            }
            Log.e(TAG, "releaseCamera end.");
        }
        mFirstPreviewFrameGot = false;
        sCameraState = CAMERA_STATE_CLOSED;

        // Reopens the torch when doInitFlash was requested while this release was running.
        if (sCameraFinalResult == INIT_CAMERA) {
            doInitFlash();
        }
    }

    public void doRelease() {
        // Recorded before the state check, so an open still in progress sees RELEASE_CAMERA when
        // it finishes and closes itself.
        sCameraFinalResult = RELEASE_CAMERA;

        // Only an OPENED camera is closed here; in OPENING, CLOSING or TAKING_PICTURE the request
        // is left to the code finishing that step.
        if (sCameraState == CAMERA_STATE_OPENED) {
            new Thread() {
                public void run() {
                    // A thread that finds the lock held does nothing at all; the state is
                    // rechecked under the lock because another thread may have moved it already.
                    if (!mLock.isLocked()) {
                        try {
                            mLock.lock();
                            Log.d(TAG, "Camera doRealse()    " + getStateForTest(sCameraState));
                            if (sCameraState != CAMERA_STATE_OPENED) {
                                return;
                            }
                            // CLOSING is set under the lock so a second doRelease thread fails the
                            // recheck; the return above still unlocks through finally.
                            sCameraState = CAMERA_STATE_CLOSING;
                        } catch (Exception e) {
                            Log.e(TAG, "Camera release lock Exception :" + e.getMessage());
                        } finally {
                            mLock.unlock();
                        }
                        // Release work runs after the lock is released, so the lock is held only
                        // for the state change.
                        releaseCamera();
                    }
                }
            }.start();
        }
    }

    /**
     * Same protocol as doRelease, but ends in releaseFlash, which can reopen the torch instead of
     * notifying the view.
     */
    public void doReleaseFlash() {
        sCameraFinalResult = RELEASE_CAMERA;

        if (sCameraState == CAMERA_STATE_OPENED) {
            new Thread() {
                public void run() {
                    if (!mLock.isLocked()) {
                        try {
                            mLock.lock();
                            Log.d(TAG, "doRealseFlash()    " + getStateForTest(sCameraState));
                            if (sCameraState != CAMERA_STATE_OPENED) {
                                return;
                            }
                            sCameraState = CAMERA_STATE_CLOSING;
                        } catch (Exception e) {
                            Log.e(TAG, "Flash release lock Exception :" + e.getMessage());
                        } finally {
                            mLock.unlock();
                        }
                        releaseFlash();
                    }
                }
            }.start();
        }
    }

    /**
     * Restarts preview on an open camera; failures are logged, and with no camera it does nothing.
     */
    public void startCameraPreView() {
        if (mCamera != null) {
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "startPreview exception : " + e.getMessage());
            }
        }
    }

    public void stopCameraPreView() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.e(TAG, "stopPreView exception : " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the doInit thread right after initCamera; the camera becomes OPENED only later, in
     * onPreviewFrame, because a preview callback is installed here.
     */
    public void setCameraPropty(SurfaceTexture surfaceTexture) {
        // 相机预览
        try {
            if (mCamera != null) {
                Parameters params = mCamera.getParameters();
                if (params != null) {
                    // Kept for takePicture's autofocus check.
                    mFocusModeList = params.getSupportedFocusModes();
                    // 拍照分辨率
                    List<Size> pictureSizeArray = params.getSupportedPictureSizes();
                    // The supported size list is ordered largest-first on some devices and
                    // smallest-first on others, so the end with the larger width is taken: widths
                    // 4000 ... 640 pick index 0, and 320 ... 4160 pick the last index. An empty
                    // list throws and is handled by the catch below.
                    int index = pictureSizeArray.get(0).width > pictureSizeArray
                            .get(pictureSizeArray.size() - 1).width ? 0
                            : pictureSizeArray.size() - 1;
                    pictureWidth = pictureSizeArray.get(index).width;
                    pictureHeight = pictureSizeArray.get(index).height;
                    params.setPictureSize(pictureWidth, pictureHeight);
                    // 预览分辨率
                    Size previewSize = CameraUtils.getOptimalPreviewSize(
                            params.getSupportedPreviewSizes(), pictureWidth,
                            pictureHeight);
                    // The preview size comes from the CameraUtils helper against the chosen
                    // picture size; when it returns null the camera's current preview size is
                    // kept.
                    if (previewSize != null)
                        params.setPreviewSize(previewSize.width, previewSize.height);

                    mCamera.setParameters(params);

                }

                mCamera.setPreviewTexture(surfaceTexture);
                // Frames go to onPreviewFrame, which treats the first one as proof that the camera
                // is really running.
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();

            }
        } catch (Exception et) {
            Log.e(TAG, "setPreview exception. " + et.getMessage());
            // Any failure forces OPENED so doRelease closes the half-opened camera.
            sCameraState = CAMERA_STATE_OPENED;
            doRelease();
        }
        Log.e(TAG, "initCamera end.");
    }

    /**
     * @param flashState the flash state need to set.
     */
    public void setCameraFlashState(int flashState) {
        // Each recognised mode sets the camera parameter, saves the choice in preferences, posts
        // the matching icon message and records sCurrentFlashState; without a camera it does
        // nothing.
        if (mCamera != null) {

            try {
                Camera.Parameters parameters = mCamera.getParameters();
                switch (flashState) {
                    case FLASH_OPEN:
                        parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                        mCamera.setParameters(parameters);
                        PreferencesProvider.Camera.setCameraFlashState(mContext, FLASH_OPEN);
                        mCameraFullScreenViewHandler.sendEmptyMessage(CameraFullScreenView.HANDLE_FLASH_OPEN);
                        sCurrentFlashState = FLASH_OPEN;
                        break;
                    case FLASH_CLOSE:
                        parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parameters);
                        PreferencesProvider.Camera.setCameraFlashState(mContext, FLASH_CLOSE);
                        mCameraFullScreenViewHandler.sendEmptyMessage(CameraFullScreenView.HANDLE_FLASH_CLOSE);
                        sCurrentFlashState = FLASH_CLOSE;
                        break;
                    case FLASH_AUTO:
                        parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
                        mCamera.setParameters(parameters);
                        PreferencesProvider.Camera.setCameraFlashState(mContext, FLASH_AUTO);
                        mCameraFullScreenViewHandler.sendEmptyMessage(CameraFullScreenView.HANDLE_FLASH_AUTO);
                        sCurrentFlashState = FLASH_AUTO;
                        break;
                    // An unrecognised value such as FLASH_ICON_HIDE changes nothing.
                    default:
                        break;
                }
            } catch (Exception e) {
                // On failure, HANDLE_HIDE_FLASH is sent, as initCamera does to hide the icon, but
                // sCurrentFlashState is left as it was.
                mCameraFullScreenViewHandler.sendEmptyMessage(CameraFullScreenView.HANDLE_HIDE_FLASH);
                Log.e(TAG, "setCameraFlashState Exception: " + e.getMessage());

            }

        }
    }

    /**
     * Registers this manager for the camera TextureView's surface events, which feed
     * mSurfaceTexture used by doInit.
     */
    public void setTextureView(TextureView tv) {
        this.mTextureView = tv;
        this.mTextureView.setSurfaceTextureListener(this);
    }

    /**
     * The flash view's surface is tracked separately so initFlash can preview into it.
     */
    public void setFlashTextureView(TextureView tv) {
        this.mFlashTextureView = tv;
        this.mFlashTextureView.setSurfaceTextureListener(new SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                    int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.e(TAG, "Flash / onSurfaceTextureDestroyed SurfaceTexture = " + surface);
                // The surface is forgotten first, then the torch is closed because it no longer
                // has a surface to preview on.
                mFlashSurfaceTexture = null;
                doReleaseFlash();
                // Returning true tells TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                                  int width, int height) {
                mFlashSurfaceTexture = surface;
                Log.e(TAG, "Flash / onSurfaceTextureAvailable SurfaceTexture = " + surface);
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Stored for the next doInit, which needs a surface before it can start preview.
        mSurfaceTexture = surface;
        Log.e(TAG, "Camera / onSurfaceTextureAvailable SurfaceTexture = " + surface);

        // On flagged devices in portrait, an open that failed for lack of a surface is retried
        // once the surface appears.
        if (SpecialMachine.isRefreshSurfaceTexture()) {
            if (!Utils.isDeviceLandscape(mContext)) {
                if (mIsSetPropertyFail) {
                    doInit();
                }
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e(TAG, "Camera / onSurfaceTextureDestroyed SurfaceTexture = " + surface);
        mSurfaceTexture = null;
        // Closing the camera when its preview surface goes away; returning true lets TextureView
        // release the surface.
        doRelease();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e(TAG, "onSurfaceTextureSizeChanged SurfaceTexture = " + surface);
        // Preview is stopped, rebound to the resized surface and restarted, each step on its own
        // so one failure does not block the next; with no camera each step throws and is ignored.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
        }
        try {
            mCamera.setPreviewTexture(surface);
            ;
        } catch (Exception e) {
        }
        try {
            mCamera.startPreview();
        } catch (Exception e) {
        }

        Log.e(TAG, "onSurfaceTextureDestroyed SurfaceTexture = " + surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the first frame after an open matters; later frames are not expected because the
        // callback is removed here.
        if (!mFirstPreviewFrameGot) {
            try {
                mCamera.setPreviewCallback(null);
            } catch (Exception e) {
                Log.e(TAG, "setPreviewCallback(null) Exception:" + e.getMessage());
            }

            // This is where an open finishes: OPENED is set, then a release requested during
            // opening is carried out, or the view is told the camera is ready.
            sCameraState = CAMERA_STATE_OPENED;

            if (sCameraFinalResult == RELEASE_CAMERA) {
                doRelease();
            } else {
                mCameraFullScreenViewHandler.sendEmptyMessage(CameraFullScreenView.HANDLE_CAMERA_OPENED);
            }
            mFirstPreviewFrameGot = true;
        }
    }

    /**
     * Counterpart of doRelease for opening; it requires CLOSED, so a call during closing only
     * records INIT_CAMERA, and releaseCamera reopens at its end.
     */
    public void doInit() {

        sCameraFinalResult = INIT_CAMERA;
        if (sCameraState == CAMERA_STATE_CLOSED) {
            new Thread() {
                public void run() {
                    if (!mLock.isLocked()) {
                        try {
                            mLock.lock();
                            Log.d(TAG, "Camera doInit()    " + getStateForTest(sCameraState));
                            if (sCameraState != CAMERA_STATE_CLOSED) {
                                return;
                            }
                            sCameraState = CAMERA_STATE_OPENING;
                        } catch (Exception e) {
                            Log.e(TAG, "Camera lock part Exception : " + e.getMessage());
                        } finally {
                            mLock.unlock();
                        }

                        // initCamera reports its own failures and releases; on success the camera
                        // is not OPENED until preview starts and delivers a frame.
                        initCamera();
                        if (mSurfaceTexture != null) {
                            mIsSetPropertyFail = false;
                            setCameraPropty(mSurfaceTexture);
                        } else {
                            // With no surface yet, the opened camera is closed again and
                            // mIsSetPropertyFail lets onSurfaceTextureAvailable retry later.
                            mIsSetPropertyFail = true;
                            sCameraState = CAMERA_STATE_OPENED;
                            doRelease();
                        }
                    }
                }

            }.start();
        }
    }

    /**
     * Torch counterpart of doInit; initFlash sets OPENED itself because no first-frame check is
     * used for the flashlight.
     */
    public void doInitFlash() {

        sCameraFinalResult = INIT_CAMERA;
        if (sCameraState == CAMERA_STATE_CLOSED) {
            new Thread() {
                public void run() {
                    if (!mLock.isLocked()) {
                        try {
                            mLock.lock();
                            Log.d(TAG, "doInitFlash()    " + getStateForTest(sCameraState));
                            if (sCameraState != CAMERA_STATE_CLOSED) {
                                return;
                            }
                            sCameraState = CAMERA_STATE_OPENING;
                        } catch (Exception e) {
                            Log.e(TAG, "Flash lock part exception:" + e.getMessage());
                        } finally {
                            mLock.unlock();
                        }

                        initFlash();
                    }
                }

            }.start();
        }
    }

    /**
     * Gives state names for log lines only; TAKING_PICTURE has no case and shows as UNKNOWN.
     */
    private String getStateForTest(int cameraState) {
        String ret = "UNKNOWN";
        switch (cameraState) {
            case CAMERA_STATE_CLOSED:
                ret = "CAMERA_STATE_CLOSED";
                break;
            case CAMERA_STATE_OPENED:
                ret = "CAMERA_STATE_OPENED";
                break;
            case CAMERA_STATE_OPENING:
                ret = "CAMERA_STATE_OPENING";
                break;
            case CAMERA_STATE_CLOSING:
                ret = "CAMERA_STATE_CLOSING";
                break;
        }
        return ret;
    }

    /**
     * 拍照 : takePicture
     */
    public void takePicture() {
        // Requires setCameraPropty to have run, since mFocusModeList comes from there.
        try {
            if (mCamera != null) {
                // While TAKING_PICTURE, doRelease and doInit only record their request; the
                // capture path honours a release once it sets OPENED again.
                sCameraState = CAMERA_STATE_TAKING_PICTURE;
                // With auto focus supported, the shot is taken from focusCallback; otherwise
                // rotation is set and the picture taken at once.
                if (mFocusModeList.contains(Parameters.FOCUS_MODE_AUTO)) {
                    Log.e(TAG, "support AutoFocus");
                    mAutoFoucusSupport = true;
                    mCamera.autoFocus(focusCallback);
                } else {
                    mAutoFoucusSupport = false;
                    Log.e(TAG, "don't support AutoFocus");
                    // Rotation comes from the rounded device orientation and is written into the
                    // camera parameters so the JPEG is tagged or rotated accordingly.
                    mRotation = getJpegRotation(mCurrentCamId, mOrientation);
                    Camera.Parameters params = mCamera.getParameters();
                    if (params != null) {
                        params.setRotation(mRotation);
                        mCamera.setParameters(params);
                    }
                    Log.e(TAG, "rotation:" + mRotation);
                    mCamera.takePicture(null, null, mPictureCallback);
                }

            } else {
                Log.e(TAG, "camera didn't open");
            }
        } catch (Exception e) {
            // On failure the state returns to OPENED; a pending release is honoured, otherwise
            // preview is restarted.
            sCameraState = CAMERA_STATE_OPENED;
            if (sCameraFinalResult == RELEASE_CAMERA) {
                doRelease();
            } else {
                mCamera.startPreview();
            }
        }
    }

    /**
     * The picture is taken whether or not focus succeeded; both branches set rotation the same way
     * and differ only in the log line.
     */
    AutoFocusCallback focusCallback = new AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                // Rotation is computed here, after focusing, so it uses the latest orientation
                // reading.
                if (success) {
                    Log.d(TAG, "AutoFocus success");
                    mRotation = getJpegRotation(mCurrentCamId, mOrientation);
                    Camera.Parameters params = mCamera.getParameters();
                    if (params != null) {
                        Log.d(TAG, "rotation : " + mRotation);
                        params.setRotation(mRotation);
                        mCamera.setParameters(params);
                    }
                    mCamera.takePicture(null, null, mPictureCallback);
                } else {
                    Log.d(TAG, "AutoFocus fail");
                    mRotation = getJpegRotation(mCurrentCamId, mOrientation);
                    Camera.Parameters params = mCamera.getParameters();
                    if (params != null) {
                        params.setRotation(mRotation);
                        mCamera.setParameters(params);
                    }
                    mCamera.takePicture(null, null, mPictureCallback);
                }
            } catch (Exception e) {
                Log.e(TAG, "focusCallback" + e.getMessage());
                sCameraState = CAMERA_STATE_OPENED;
                if (sCameraFinalResult == RELEASE_CAMERA) {
                    doRelease();
                } else {
                    mCamera.startPreview();
                }
            }

        }
    };

    /**
     * Runs after the JPEG is ready; it restarts preview, then saves on a separate thread so this
     * callback returns quickly.
     */
    PictureCallback mPictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG, "picture token");

            // The autofocus started by takePicture is cancelled so the next shot starts from a
            // clean focus state.
            if (mAutoFoucusSupport) {
                mCamera.cancelAutoFocus();
            }
            if (mCamera != null) {
                try {
                    // The camera stops preview when it takes a picture, so preview must be started
                    // again; some devices also need an explicit stopPreview first.
                    if (SpecialMachine.isNeedStopBeforeStartPreview()) {
                        mCamera.stopPreview();
                    }
                    mCamera.startPreview();
                } catch (Exception e) {
                    Log.w(TAG, "startPreview() exception." + e.getMessage());
                }
            }
            // The null check happens after preview restarts, so the camera resumes even when no
            // image data arrived.
            if (data != null) {
                // 在后台线程保存照片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Devices flagged by either check, the second only for camera id 1, store
                        // mRotation in the MediaStore orientation column; all others store 0.
                        if (SpecialMachine.isSetParamInvalid()
                                || (SpecialMachine.isFrontSetParamInvalid() && mCurrentCamId == 1)) {
                            savePhoto(data, true);
                        } else {
                            savePhoto(data, false);
                        }

                        // After saving, the view plays the shutter sound, the bar thumbnail is
                        // refreshed and the full-screen view shows the new photo.
                        mCameraFullScreenViewHandler.sendEmptyMessage(HANDLE_PLAY_SOUND);
                        mCameraView.updateBarCameraView();
                        mCameraFullScreenView.showLastPhoto();
                        // OPENED is restored only after saving, so a release requested during
                        // capture waits until the photo is stored.
                        sCameraState = CAMERA_STATE_OPENED;

                        if (sCameraFinalResult == RELEASE_CAMERA) {
                            doRelease();
                        }
                    }
                }).start();
            } else {
                // With no image data there is nothing to save; the state is restored and a pending
                // release honoured.
                sCameraState = CAMERA_STATE_OPENED;
                if (sCameraFinalResult == RELEASE_CAMERA) {
                    doRelease();
                }
            }

        }
    };

    /**
     * Names the file from the current time in milliseconds, e.g. "<millis>.jpg", writes it to one
     * of two folders chosen by a device flag, and registers it with the MediaStore.
     */
    private String savePhoto(byte[] data, boolean needRotation) {
        final StringBuffer sbfFileName = new StringBuffer();
        // The same millisecond value is used for the file name, title, display name and
        // DATE_TAKEN, so they all match.
        String dateTaken = "" + System.currentTimeMillis();
        sbfFileName.append(dateTaken);
        sbfFileName.append(".jpg");
        String fileName = sbfFileName.toString();
        String photoPath = "";
        if (SpecialMachine.isMustSaveToMyPhoto()) {
            photoPath = Utils.saveImage(Utils.FIND_PHOTO_PATH_MY_PHOTO, fileName, data);
        } else {
            photoPath = Utils.saveImage(Utils.FIND_PHOTO_PATH, fileName, data);
        }

        try {
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Images.ImageColumns.DATA, photoPath);
            // The orientation column is the only place the rotation is recorded when the camera
            // did not apply it itself.
            if (!needRotation) {
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, "0");
            } else {
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, "" + mRotation);
            }
            values.put(MediaStore.Images.ImageColumns.TITLE, dateTaken);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, dateTaken + ".jpg");
            values.put(MediaStore.Images.ImageColumns.SIZE, "" + data.length);
            // A failed insert is only logged; the file stays on disk and its path is still
            // returned.
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } catch (Exception ex) {
            Log.e(TAG, "contentResolver.insert Exception:" + ex.getMessage());
        }
        return photoPath;
    }

    /**
     * Only swaps ids 0 and 1 for the next initCamera; any other id is left unchanged, and an open
     * camera is not switched by this call.
     */
    public void toggleCamera() {
        if (mCurrentCamId == 0) {
            mCurrentCamId = 1;
        } else if (mCurrentCamId == 1) {
            mCurrentCamId = 0;
        }
    }

    /**
     * Number of cameras reported by the device, e.g. to decide whether switching cameras makes
     * sense.
     */
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Must be set before doInit, because initCamera, setCameraFlashState and the capture callbacks
     * post to this handler without checking it for null.
     */
    public void setFullScreenViewHandler(Handler handler, CameraFullScreenView cameraFullScreenView) {
        mCameraFullScreenViewHandler = handler;
        mCameraFullScreenView = cameraFullScreenView;
    }

    public Handler getFullScreenViewHandler() {
        return mCameraFullScreenViewHandler;
    }

    public void setCameraViewHandler(Handler handler, CameraView cameraView) {
        mCameraViewHandler = handler;
        mCameraView = cameraView;
    }

    public Handler getCameraViewHandler() {
        return mCameraViewHandler;
    }

    /**
     * Registered with the launcher in the constructor; only screen-off does anything.
     */
    private ScreenOffBroadcastReciver.Callbacks mScreenCallback = new ScreenOffBroadcastReciver.Callbacks() {

        @Override
        public void screenOnAction() {

        }

        @Override
        public void screenOffAction() {
            //release the flashlight and open it again on devices that close the camera when locked
            if (FlashLightFullScreenView.mFlashFullscreenShownAtLast) {
                // Applies only while the torch was last shown and is fully OPENED, on devices
                // flagged for closing the camera on lock, and only when the setting does not ask
                // for the flash to close on lock.
                if (sCameraState == CameraManager.CAMERA_STATE_OPENED) {
                    if (SpecialMachine.isCloseCameraWhenScreenLocked()) {
                        if (!CameraUtils.isCloseFlashWhenScreenLocked(mContext)) {
                            doReleaseFlash();
                            // This comes after doReleaseFlash, which itself sets RELEASE_CAMERA:
                            // releaseFlash then sees INIT_CAMERA and reopens the torch, or, when
                            // its thread has closed the torch already, it is opened here.
                            doInitFlash();
                        }
                    }
                }
            }
        }
    };

}
