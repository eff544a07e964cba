/*
 * Builds the camera page as layers in a FrameLayout: the inflated preview, a top bar with flash
 * and switch buttons, a bottom bar with thumbnail and shutter, and a centered status text. One
 * CameraManager is shared through the Launcher, and each page hands it its own handler, which
 * applies the manager's reports to the views on the main thread. The shutter stays disabled and
 * the status text stays shown until the camera reports it is open. Each opening reads and crops
 * the newest photo off the main thread.
 */
package com.ixtanex.uhome.barui.layout.userlayout.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.preference.Preferences;
import com.ixtanex.uhome.preference.PreferencesProvider;

/**
 * The camera item's full-screen page: the preview, the shutter and the last photo. The camera
 * itself is the Launcher's CameraManager: it opens when the page has slid open and closes when
 * the page has slid closed, and it reports back through the messages below.
 */
public class CameraFullScreenView extends FullScreenView {
    /**
     * Message codes this page's handler acts on; they must differ from
     * CameraManager.HANDLE_PLAY_SOUND, since all are labels of one switch.
     */
    static final int HANDLE_CAMERA_OPENED = 15;
    static final int HANDLE_CAMERA_CLOSED = 16;
    static final int HANDLE_OPEN_CAMERA_FAIL = 17;
    static final int HANDLE_HIDE_FLASH = 20;
    static final int HANDLE_FLASH_OPEN = 21;
    /**
     * The three flash images of the flash button; the button stays hidden until one of these
     * arrives, and HANDLE_HIDE_FLASH hides it again.
     */
    static final int HANDLE_FLASH_AUTO = 22;
    static final int HANDLE_FLASH_CLOSE = 23;

    private final CameraManager mCameraManager;
    final ImageView mFlashButton;
    final ImageView mToggleButton;
    final ImageView mShutterButton;
    final ImageView mThumbnail;
    private final TextView mStateText;
    /**
     * Side in pixels of the square thumbnail; the same value is passed as both width and height to
     * the crop.
     */
    private final int mThumbnailSize;
    private final SoundPool mSoundPool;
    private final int mShutterSound;
    /**
     * The bitmap now in the thumbnail, kept so it can be recycled once a newer one replaces it;
     * read and written only on the main thread.
     */
    private Bitmap mThumbnailBitmap;

    /**
     * Bound to the main looper, so the manager may send from any thread and every view change here
     * still happens on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CameraManager.HANDLE_PLAY_SOUND:
                    playShutterSound();
                    break;
                case HANDLE_CAMERA_OPENED:
                    mStateText.setVisibility(GONE);
                    mShutterButton.setEnabled(true);
                    break;
                case HANDLE_CAMERA_CLOSED:
                    mShutterButton.setEnabled(false);
                    break;
                case HANDLE_OPEN_CAMERA_FAIL:
                    // The error replaces the opening text and stays shown; the shutter is not
                    // enabled.
                    showState(R.string.open_camera_error);
                    break;
                case HANDLE_HIDE_FLASH:
                    mFlashButton.setVisibility(GONE);
                    break;
                case HANDLE_FLASH_OPEN:
                    showFlashButton(R.drawable.barhome_btn_camera_flashopen);
                    break;
                case HANDLE_FLASH_AUTO:
                    showFlashButton(R.drawable.barhome_btn_camera_flashauto);
                    break;
                case HANDLE_FLASH_CLOSE:
                    showFlashButton(R.drawable.barhome_btn_camera_flashclose);
                    break;
                default:
                    break;
            }
        }
    };

    public CameraFullScreenView(Context context) {
        this(context, null);
    }

    public CameraFullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraFullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        setBackgroundColor(Color.BLACK);
        // Inflated first so the preview layer lies beneath the bars and text added after it, since
        // a FrameLayout draws later children on top.
        LayoutInflater.from(context).inflate(R.layout.ts_full_camera_layer, this);

        FrameLayout top = new FrameLayout(context);
        top.setBackgroundResource(R.drawable.barhome_bg_camera_up);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.camera_fullscreen_up_height), Gravity.TOP));
        int margin = res.getDimensionPixelSize(R.dimen.camera_flash_margin_left);
        mFlashButton = new ImageView(context);
        mFlashButton.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lp.leftMargin = margin;
        top.addView(mFlashButton, lp);
        mToggleButton = new ImageView(context);
        mToggleButton.setImageResource(R.drawable.barhome_btn_camera_toggle);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        lp.rightMargin = margin;
        top.addView(mToggleButton, lp);

        FrameLayout bottom = new FrameLayout(context);
        bottom.setBackgroundResource(R.drawable.barhome_bg_camera_down);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.camera_fullscreen_down_height), Gravity.BOTTOM));
        LayoutInflater.from(context).inflate(R.layout.ts_full_gallery_layer, bottom);
        mThumbnail = (ImageView) bottom.findViewById(R.id.full_gallery_view);
        mThumbnailSize = res.getDimensionPixelSize(R.dimen.camera_pic_width);
        mShutterButton = new ImageView(context);
        mShutterButton.setImageResource(R.drawable.barhome_btn_camera_shutter_selector);
        // Disabled until HANDLE_CAMERA_OPENED, so no picture can be asked for before the camera is
        // ready.
        mShutterButton.setEnabled(false);
        int shutter = res.getDimensionPixelSize(R.dimen.camera_shutter_width);
        bottom.addView(mShutterButton, new LayoutParams(shutter, shutter, Gravity.CENTER));

        mStateText = new TextView(context);
        mStateText.setTextColor(Color.WHITE);
        mStateText.setTextSize(18);
        // Added last, so the status text draws above the preview and both bars.
        addView(mStateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // One stream is enough for the single shutter sound; the id that load returns is what play
        // takes.
        mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
        mShutterSound = mSoundPool.load(context, R.raw.camera_shutter, 1);

        Launcher launcher = ((LauncherApplication) context.getApplicationContext()).getLauncher();
        // The first page built creates the shared manager; later pages reuse it and hand it their
        // own handler and preview.
        if (launcher.getCameraManager() == null) {
            launcher.setCameraManager(new CameraManager(context));
        }
        mCameraManager = launcher.getCameraManager();
        mCameraManager.setFullScreenViewHandler(mHandler, this);
        mCameraManager.setTextureView((TextureView) findViewById(R.id.full_camera_view));
        setButtonListeners();
    }

    private void setButtonListeners() {
        mShutterButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (CameraManager.sCameraState == CameraManager.CAMERA_STATE_OPENED) {
                    mCameraManager.takePicture();
                }
            }
        });
        // The other camera is opened once this one has closed.
        mToggleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (CameraManager.sCameraState == CameraManager.CAMERA_STATE_OPENED) {
                    mCameraManager.toggleCamera();
                    // The opening text stays until the reopened camera sends HANDLE_CAMERA_OPENED.
                    showState(R.string.opening_camera);
                    mCameraManager.doRelease();
                    mCameraManager.doInit();
                }
            }
        });
        // The flash modes in turn: on, auto, off.
        mFlashButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Cycles the state through 1, 2 and 3: for example 3 % 3 + 1 gives 1, and 1 % 3 +
                // 1 gives 2.
                mCameraManager.setCameraFlashState(CameraManager.sCurrentFlashState % 3 + 1);
            }
        });
        mThumbnail.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Null when no thumbnail is shown, since showLastPhoto clears the shown info
                // whenever the bitmap is null; the tap then does nothing.
                PhotoInfo info = mCameraManager.getCurrentShowingThumbnailInfo();
                if (info != null) {
                    // The viewer gets the photo's media-store row: EXTERNAL_CONTENT_URI followed
                    // by /42 for id 42.
                    getContext().startActivity(CameraUtils.viewPicIntent(getContext(), Uri.parse(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + info.getPhotoId())));
                }
            }
        });
    }

    @Override
    protected void onOpen() {
        // The switch button is shown only when the device has more than one camera.
        mToggleButton.setVisibility(mCameraManager.getCameraCount() > 1 ? VISIBLE : GONE);
        showState(R.string.opening_camera);
        // The camera's result arrives later as a handler message, which hides the opening text or
        // shows the error.
        mCameraManager.doInit();
        showLastPhoto();
    }

    @Override
    protected void onClose() {
        // Closing releases the camera but keeps the thumbnail bitmap for the next opening.
        mCameraManager.doRelease();
    }

    private void showState(int resId) {
        mStateText.setText(resId);
        mStateText.setVisibility(VISIBLE);
    }

    private void showFlashButton(int resId) {
        mFlashButton.setImageResource(resId);
        mFlashButton.setVisibility(VISIBLE);
    }

    private void playShutterSound() {
        // The preference is read on every shot, so a settings change applies to the next picture;
        // the default comes from a resource.
        if (getContext().getSharedPreferences(PreferencesProvider.PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getBoolean(Preferences.BAR_CAMERA_UI_SOUND,
                        getResources().getBoolean(R.bool.bar_camera_sound_default))) {
            mSoundPool.play(mShutterSound, 1f, 1f, 0, 0, 1f);
        }
    }

    /** Shows the newest photo in the thumbnail; it is read on a thread of its own. */
    public void showLastPhoto() {
        new Thread() {
            @Override
            public void run() {
                // Query and decoding run on this worker thread so a large photo does not block the
                // UI.
                final PhotoInfo info = CameraUtils.getLatestPhotoInfo(getContext(),
                        getContext().getContentResolver());
                final Bitmap bitmap = info == null ? null : CameraUtils.getCropedBarBitmap(
                        info.getPhotoPath(), info.getPhotoRotation(), mThumbnailSize, mThumbnailSize);
                mHandler.post(new Runnable() {
                    public void run() {
                        // The newest photo's info is stored even if decoding failed, while the
                        // shown info follows the bitmap.
                        mCameraManager.setLatestPhotoInfo(info);
                        mCameraManager.setCurrentShowingThumbnailInfo(bitmap == null ? null : info);
                        mThumbnail.setImageBitmap(bitmap);
                        // The old bitmap is recycled only after the view holds the new one, so the
                        // view never draws a recycled bitmap.
                        if (mThumbnailBitmap != null) {
                            mThumbnailBitmap.recycle();
                        }
                        mThumbnailBitmap = bitmap;
                    }
                });
            }
        }.start();
    }
}
