/*
 * Full-screen flashlight view that shares one CameraManager through the launcher, creating and
 * registering one if none exists. It gives the manager a 10x10 TextureView centered beneath a
 * full-size flashlight image. Opening the view, or tapping it while the camera is closed, turns
 * the flash on through doInitFlash. Closing it, or tapping it while the camera is open, releases
 * the flash and resets the manager's current camera id to 0.
 */
package com.ixtanex.uhome.barui.layout.userlayout.flashlight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.barui.layout.userlayout.camera.CameraManager;

public class FlashLightFullScreenView extends FullScreenView implements View.OnTouchListener {
    private static final String TAG = "FlashLightFullScreenView";
    private LinearLayout mainLayout = null;
    private ImageView mFlashLightView = null;
    /**
     * Static, so shared by every instance: set true by initFlashLightFullScreenView and false by
     * resetFlashLightFullScreenView.
     */
    public static boolean mFlashFullscreenShownAtLast = false;
    public static final int
          FLASH_OPEN_ID = 1,
          FLASH_CLOSE_ID = 2 ;
    public CameraManager mCameraManager;


    public FlashLightFullScreenView(Context context){
        this(context,null);
    }

    public FlashLightFullScreenView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public FlashLightFullScreenView(Context context, AttributeSet attrs,int defstyle) {
        super(context, attrs, defstyle);
        // Reuses the launcher's manager when present; a new one is stored back on the launcher so
        // later views find the same instance.
        if (((LauncherApplication)context.getApplicationContext()).getLauncher().getCameraManager() != null) {
            mCameraManager = ((LauncherApplication)context.getApplicationContext()).getLauncher().getCameraManager();
        } else {
            mCameraManager = new CameraManager(context);
            ((LauncherApplication)context.getApplicationContext()).getLauncher().setCameraManager(mCameraManager);
        }

        // The tiny texture view is added before mainLayout, so the flashlight image is drawn over
        // it.
        TextureView textureView = new TextureView(mContext);
        addView(textureView);
        // addView has already given the texture view default FrameLayout params, and they are
        // edited in place here.
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        fp.width = 10;
        fp.height = 10;
        fp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mCameraManager.setFlashTextureView(textureView);

        mainLayout = new LinearLayout(context);
        mainLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        mainLayout.setOrientation(LinearLayout.VERTICAL) ;
        addView(mainLayout);
        mFlashLightView = new ImageView(context);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mFlashLightView.setLayoutParams(ll);
        mFlashLightView.setBackgroundResource(R.drawable.flashlight);
        mFlashLightView.setOnTouchListener(this);
        mainLayout.addView(mFlashLightView);
    }

    public void initFlashLightFullScreenView() {
        mFlashFullscreenShownAtLast = true;
        Log.e(TAG, "initFlashLightFullScreenView");
        mCameraManager.doInitFlash();
    }

    public void resetFlashLightFullScreenView() {
        mFlashFullscreenShownAtLast = false;
        Log.e(TAG, "resetFlashLightFullScreenView");
        mCameraManager.doReleaseFlash();
        // After the flash is released, the manager's current camera id is set back to 0.
        mCameraManager.mCurrentCamId = 0;
    }

    @Override
    protected void onOpen() {
        initFlashLightFullScreenView();
    }

    @Override
    protected void onClose() {
        resetFlashLightFullScreenView();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // Acts only on ACTION_DOWN; any camera state other than closed or opened leaves the
            // flash unchanged.
            case MotionEvent.ACTION_DOWN:
                // toggle the flash depending on the current camera state
                if (CameraManager.sCameraState == CameraManager.CAMERA_STATE_CLOSED) {
                    initFlashLightFullScreenView();
                } else if (CameraManager.sCameraState == CameraManager.CAMERA_STATE_OPENED) {
                    resetFlashLightFullScreenView();
                }
                break;
        }
        return false; //往上传递了
    }
}
