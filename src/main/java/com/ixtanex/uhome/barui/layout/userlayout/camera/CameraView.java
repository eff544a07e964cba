/*
 * Shows a launcher bar item with a camera title and icon on the left and, on the right, a cropped
 * gallery photo, a default picture or a no-photo placeholder. A CameraManager kept on the Launcher
 * remembers which photo is shown and receives this view's handler. updateBarCameraView picks and
 * decodes the photo on a background thread, guarded by the mIsShowingLastPhoto flag. The worker
 * posts messages to mCameraViewHandler, so view changes, the bitmap swap and recycling of the
 * replaced bitmap happen on the handler's thread.
 */
package com.ixtanex.uhome.barui.layout.userlayout.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.DragListView;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.theme.ThemeUtil;

import java.io.File;

public class CameraView extends BaseFrameLayout implements View.OnTouchListener {

	
	/**
	 * Message codes for mCameraViewHandler: HANDLE_SHOW_CAMERA_PHOTO starts a whole new update,
	 * while the NO/HAS_PHOTO pair only switches the placeholder on or off.
	 */
	public static final int HANDLE_SHOW_CAMERA_PHOTO = 5;
	public static final int HANDLE_SHOW_DEFAULT_PHOTO = 6;
	public static final int HANDLE_NO_PHOTO = 3;
	public static final int HANDLE_HAS_PHOTO = 4;
	public static final int HANDLE_UPDTAE_PHOTO_WITH_BITMAP = 11;
	/**
	 * View ids for the photo and its overlay frame; onTouch stores the touched id and
	 * viewClickEvent matches it against CAMERA_PIC_AROUND_ID.
	 */
	public static final int CAMERA_PIC_ID = 1;
	public static final int CAMERA_PIC_AROUND_ID = 2;
	/**
	 * Sent in arg1 of HANDLE_UPDTAE_PHOTO_WITH_BITMAP to show the default drawable instead of
	 * barPhotoBitmap.
	 */
	private static final int SHOW_DEFAULT_PIC_ARG1 = 1;


	private Context mContext = null;
	
	public LinearLayout mCameraLayout = null;
	public LinearLayout mLeftLayout = null;
	public LinearLayout mRightLayout = null;

	public ImageView mItemIcon = null;
	public TextView mTitleText = null;

	public FrameLayout mFrameHolder = null;
	public ImageView mIgvPic = null;
	public ImageView mIgvPicAround = null;
	private CameraManager mCameraManager;
	private ContentResolver mContentResolver;
	
	//添加无图视图（附近为空图片的网格视图），单独写，因为要单独增加宽高，单独布置
	public LinearLayout mNoContentLayout  = null;
	public ImageView mIgvNoContent        = null;
	public TextView mTvNoContent          = null;
	
	//access by callbackhandler
	public Bitmap barPhotoBitmap = null;
	/**
	 * Bitmap that barPhotoBitmap held before the latest update; it is kept until the handler has
	 * put the new image into mIgvPic and only then recycled, so it is not recycled while mIgvPic
	 * still shows it.
	 */
	public Bitmap mNeedRecycleBitmap = null;
	
	
	//access by updatepicjob
	public volatile boolean mIsShowingLastPhoto = false;
	/**
	 * Set by the worker whenever it posts a HANDLE_UPDTAE_PHOTO_WITH_BITMAP message; while true,
	 * the next unlockUpdate call uses it up instead of releasing mIsShowingLastPhoto.
	 */
	private boolean mUnlockInHandle = false;

	
	private CameraFullScreenView mCameraFullScreenView = null;


	
	/**
	 * Created without a Looper, so it runs on the thread that builds this view; messages are
	 * handled in the order they were sent, which lets the worker queue a placeholder change and a
	 * bitmap update one after the other.
	 */
	public Handler mCameraViewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mContext.getSharedPreferences("com.ixtanex.uhome_preferences", Context.MODE_PRIVATE);
			switch (msg.what) {
			case HANDLE_NO_PHOTO:
				showNoContentView();
				break;
			case HANDLE_HAS_PHOTO:
				hideNoContentView();
				break;
			case HANDLE_SHOW_DEFAULT_PHOTO:
				showDefalutPic();
				break;
			case HANDLE_SHOW_CAMERA_PHOTO:
				updateBarCameraView();
				break;
			case HANDLE_UPDTAE_PHOTO_WITH_BITMAP:
				// Only doUpdateBarPhotoWithDefaultPic sets arg1 to SHOW_DEFAULT_PIC_ARG1;
				// otherwise barPhotoBitmap is shown, and it is null when no photo was found, which
				// clears the image.
				if(msg.arg1 == SHOW_DEFAULT_PIC_ARG1){
					showDefalutPic();
				}else{
					mIgvPic.setImageBitmap(barPhotoBitmap);
				}
				// The old bitmap is recycled only now that mIgvPic no longer shows it, and then
				// the handler's share of the update lock is released.
				recycleBitmapIfNecessary();
				unlockUpdate();
				break;
			default:
			break;
			}
		}
	};

	
	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reuses the CameraManager stored on the Launcher, or creates and stores one, and points it at
	 * this view's handler; clearing the current-photo record makes the first update always decode
	 * a bitmap.
	 */
	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mContentResolver = context.getContentResolver();
		if(((LauncherApplication) context.getApplicationContext()).getLauncher().getCameraManager() != null){
			mCameraManager = ((LauncherApplication) context.getApplicationContext()).getLauncher().getCameraManager();
			mCameraManager.setCameraViewHandler(mCameraViewHandler, this);
		}else{
			mCameraManager = new CameraManager(context);
			((LauncherApplication) context.getApplicationContext()).getLauncher().setCameraManager(mCameraManager);
			mCameraManager.setCameraViewHandler(mCameraViewHandler, this);
		}
		if(mCameraManager != null){
			mCameraManager.setCurrentShowingBarPhotoInfo(null);
		}
		initMainLayout();
		updateBarCameraView();
	}
	
	
	private void initMainLayout() {
		mCameraLayout = new LinearLayout(mContext);
		mCameraLayout.setOrientation(LinearLayout.HORIZONTAL);
		setMainLayout(mCameraLayout, itemWidth, itemHeight,Gravity.CENTER);
		initLeftLayout();
		initRightLayout();
	}

	@SuppressWarnings("deprecation")
	private void initLeftLayout() {
		mLeftLayout = new LinearLayout(mContext);
		// Themed builds load the left background and the icon from files of the current theme by
		// name; the default theme uses bundled drawables.
		if (!ThemeUtil.currentThemeIsDefault(mContext)) {
			mLeftLayout.setBackgroundDrawable(ThemeUtil.getThemePhotoForBarBg(mContext,
					ThemeUtil.BAR_RESOURCE_LOCAL_TYPE, ThemeUtil
					.getCurrentThemeName(mContext),"ts_camera_left_bg.png"));
		}else{
			mLeftLayout.setBackgroundResource(R.drawable.barhome_bg_camera_left);
		}	
		mLeftLayout.setOrientation(LinearLayout.VERTICAL);
		mCameraLayout.addView(mLeftLayout);
		// addView gave the child default LinearLayout params, which are fetched and edited here;
		// the cast holds because the parent is a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLeftLayout.getLayoutParams();
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		// Both halves are FILL_PARENT, so LinearLayout splits the negative leftover by weight: in
		// a 300 px row the leftover is -300, the left gets 300 - 200 = 100 and the right 300 - 100
		// = 200, the two-thirds share the photo is cropped to.
		lp.weight = 2.0f;
		mLeftLayout.setLayoutParams(lp);
		
		mTitleText = new TextView(mContext);
		mLeftLayout.addView(mTitleText);
		mTitleText.setText(R.string.camera);
		mTitleText.setTextSize(18.0f);
		mTitleText.setTextColor(Color.BLACK);
		mTitleText.setGravity(Gravity.CENTER);
		mTitleText.setPadding(barTitleLeft, barTitleTop, barTitleLeft, 0);
		LinearLayout.LayoutParams llTitle = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llTitle.leftMargin = llTitle.rightMargin = barTitleLeft;
		llTitle.gravity = Gravity.TOP | Gravity.LEFT;
		mTitleText.setLayoutParams(llTitle);
		
		
		LinearLayout iconLayout = new LinearLayout(mContext);
		iconLayout.setGravity(Gravity.CENTER);
		mLeftLayout.addView(iconLayout);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
		lp1.width = LayoutParams.FILL_PARENT;
		lp1.height = LayoutParams.FILL_PARENT;
		iconLayout.setLayoutParams(lp1);
		mItemIcon = new ImageView(mContext);
		if (!ThemeUtil.currentThemeIsDefault(mContext)) {
			mItemIcon.setImageBitmap(ThemeUtil.getThemePhotoForBarIcon(mContext,
					ThemeUtil.getCurrentThemeName(mContext),"ts_camera_icon.png"));
		}else{
			mItemIcon.setImageResource(R.drawable.barhome_ic_camera);
		}		
		iconLayout.addView(mItemIcon);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mItemIcon.getLayoutParams();
		lp2.width = LayoutParams.WRAP_CONTENT;
		lp2.height = LayoutParams.WRAP_CONTENT;
		mItemIcon.setLayoutParams(lp2);

	}

	@SuppressWarnings("deprecation")
	private void initRightLayout() {
		mRightLayout = new LinearLayout(mContext);
		mCameraLayout.addView(mRightLayout);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRightLayout.getLayoutParams();
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		lp.weight = 1;
		mRightLayout.setLayoutParams(lp);
		mFrameHolder = new FrameLayout(mContext);
		mRightLayout.addView(mFrameHolder);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mFrameHolder.getLayoutParams();
		lp1.width = LayoutParams.FILL_PARENT;
		lp1.height = LayoutParams.FILL_PARENT;
		mFrameHolder.setLayoutParams(lp1);
		mFrameHolder.setPadding(0, 0, 0, 0);

		// mIgvPic is added first, so mIgvPicAround, the frame drawable, covers it and receives
		// touches; mNoContentLayout is added last and sits above both.
		mIgvPic = new ImageView(mContext);
		mIgvPic.setId(CAMERA_PIC_ID);
		mIgvPic.setScaleType(ImageView.ScaleType.FIT_XY);
		mFrameHolder.addView(mIgvPic);
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) mIgvPic.getLayoutParams();
		fp.width = LayoutParams.FILL_PARENT;
		fp.height = LayoutParams.FILL_PARENT;

		fp.topMargin = Utils.dipValue2PxValue(3.0f);
		fp.bottomMargin = Utils.dipValue2PxValue(6.0f);
		fp.leftMargin = Utils.dipValue2PxValue(0.0f);
		// Only DENSITY_HIGH gets a 5 dp right margin; every other density, including those listed,
		// uses 4 dp.
		if (Launcher.getDeviceDpi() == DisplayMetrics.DENSITY_XHIGH) {
			fp.rightMargin = Utils.dipValue2PxValue(4.0f);
		}else if(Launcher.getDeviceDpi() == DisplayMetrics.DENSITY_HIGH) {
			fp.rightMargin = Utils.dipValue2PxValue(5.0f);
		}else if(Launcher.getDeviceDpi() == DisplayMetrics.DENSITY_XXHIGH) {
			fp.rightMargin = Utils.dipValue2PxValue(4.0f);
		}else{
			fp.rightMargin = Utils.dipValue2PxValue(4.0f);
		}

		mIgvPic.setLayoutParams(fp);
		
		mIgvPicAround = new ImageView(mContext);
		mIgvPicAround.setId(CAMERA_PIC_AROUND_ID);
		// Only the overlay records touches, so a tap anywhere on the photo area is reported as
		// CAMERA_PIC_AROUND_ID.
		mIgvPicAround.setOnTouchListener(this);
		mIgvPicAround.setBackgroundResource(R.drawable.barhome_bg_camera_right);
		mFrameHolder.addView(mIgvPicAround);
		FrameLayout.LayoutParams fp1 = (FrameLayout.LayoutParams) mIgvPicAround.getLayoutParams();
		fp1.width = LayoutParams.FILL_PARENT;
		fp1.height = LayoutParams.FILL_PARENT;
		mIgvPicAround.setLayoutParams(fp1);
		
		//如果手机中无图像，右边部分换成下面的view
		mNoContentLayout = new LinearLayout(mContext);
		mFrameHolder.addView(mNoContentLayout);
		fp=(FrameLayout.LayoutParams) mNoContentLayout.getLayoutParams();
		fp.width=LayoutParams.FILL_PARENT;
		fp.height=LayoutParams.WRAP_CONTENT;
		fp.gravity=Gravity.CENTER;
		mNoContentLayout.setLayoutParams(fp);
		mNoContentLayout.setOrientation(LinearLayout.VERTICAL);
		
		mIgvNoContent=new ImageView(mContext);
		mNoContentLayout.addView(mIgvNoContent);
		mIgvNoContent.setImageResource(R.drawable.barhome_ic_camera_nocontent);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mIgvNoContent.getLayoutParams();
		// The placeholder icon is sized from the item height: with itemHeight 200 px it is 80 by
		// 80 px.
		lp2.width=(int)(itemHeight*0.40);
		lp2.height = (int)(itemHeight*0.40);
		lp2.gravity=Gravity.CENTER_HORIZONTAL;
		mIgvNoContent.setLayoutParams(lp2);
		
		mTvNoContent = new TextView(mContext);
		mTvNoContent.setTextColor(Color.GRAY);
		mNoContentLayout.addView(mTvNoContent);
		mTvNoContent.setText(mContext.getString(R.string.no_photo));
		mTvNoContent.setTextSize(18);
		mTvNoContent.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)mTvNoContent.getLayoutParams();
		lp3.width=LayoutParams.FILL_PARENT;
		lp3.height=LayoutParams.WRAP_CONTENT;
		mTvNoContent.setLayoutParams(lp3);
		mNoContentLayout.setVisibility(View.GONE);
		
		// The placeholder stays up until the first worker run reports a photo; since it was just
		// set to GONE, showNoContentView's visibility check passes.
		showNoContentView();
	}


	/**
	 * Double-checked on the volatile flag: the outer read skips the monitor while an update runs,
	 * and the inner read decides under the lock. A false result means an update is already in
	 * progress, and the caller drops its request instead of queuing it.
	 */
	private boolean tryLockUpdate() {
		boolean isSuccess = false;
		if(mIsShowingLastPhoto == false){
			synchronized (this) {
				if(mIsShowingLastPhoto == false){
					mIsShowingLastPhoto = true;
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Once a bitmap is handed to the handler, both the worker's end and the handler call this:
	 * the first of them only clears mUnlockInHandle, and the second releases the lock.
	 */
	private void unlockUpdate() {
		synchronized (this) {
			if(mUnlockInHandle == true){
				mUnlockInHandle = false;
			}else if(mIsShowingLastPhoto == true){
				mIsShowingLastPhoto = false;
			}
		}
	}

	
	/**
	 * The preference bar_ui_camera_photo (default true) chooses between the default picture and a
	 * real photo, and a saved selection takes precedence over the newest gallery photo.
	 */
	public void updateBarCameraView() {
		if(tryLockUpdate()){
			new Thread(){
				@Override
				public void run() {
					boolean isShowCameraPhoto = mContext.getSharedPreferences("com.ixtanex.uhome_preferences", Context.MODE_PRIVATE)
							.getBoolean("bar_ui_camera_photo", true);
					boolean isSetedCustomPhoto = true;
					if(CameraUtils.getSelectedPhotoInfo(mContext) == null){
						isSetedCustomPhoto = false;
					}
					if(isShowCameraPhoto == false){
						doShowDefaultPicture();
					}else{
						if(isSetedCustomPhoto){
							doShowSavedSelectedPhoto();
						}else{
							doShowLatestPhoto();
						}
					}
					// Releases the worker's share of the lock; when no bitmap message was sent
					// because the photo was unchanged, this call alone frees it.
					unlockUpdate();
				}
			}.start();
		}
	}
		
	
	/**
	 * Reads the selection again and falls back to the newest photo when it is gone or its file no
	 * longer exists; a bitmap is decoded only if its path differs from the photo already shown.
	 */
	private void doShowSavedSelectedPhoto() {
		PhotoInfo selectedPhotoInfo = null;
		boolean isShouldRefresh = false;
		PhotoInfo currentShowingPhotoInfo = mCameraManager.getCurrentShowingBarPhotoInfo();
		selectedPhotoInfo = CameraUtils.getSelectedPhotoInfo(mContext);
		if(selectedPhotoInfo == null){
			doShowLatestPhoto();
		}else{
			File selectedPhotoFile = new File(selectedPhotoInfo.getPhotoPath());
			if(selectedPhotoFile.exists() == false){
				doShowLatestPhoto();
			}else{
				if(currentShowingPhotoInfo == null){
					isShouldRefresh = true;
				}else{
					if(currentShowingPhotoInfo.getPhotoPath().equals(selectedPhotoInfo.getPhotoPath())){
						isShouldRefresh = false;
					}else{
						isShouldRefresh = true;
					}
				}
				if(isShouldRefresh){
					doUpdateBarPhotoWithPhotoInfo(selectedPhotoInfo);
				}
			}
		}
	}

	/**
	 * With no photo found, passes null so the placeholder is shown and the current record cleared;
	 * otherwise decodes only when the newest path differs from the one shown.
	 */
	private void doShowLatestPhoto() {
		PhotoInfo photoInfo = null;
		boolean isShouldRefresh = false;
		PhotoInfo currentShowingPhotoInfo = mCameraManager.getCurrentShowingBarPhotoInfo();
		photoInfo = CameraUtils.getLatestPhotoInfo(mContext,mContentResolver);
		if(photoInfo == null){
			doUpdateBarPhotoWithPhotoInfo(null);
		}else{
			if(currentShowingPhotoInfo == null){
				isShouldRefresh = true;
			}else{
				if(currentShowingPhotoInfo.getPhotoPath().equals(photoInfo.getPhotoPath())){
					isShouldRefresh = false;
				}else{
					isShouldRefresh = true;
				}
			}
			if(isShouldRefresh){
				doUpdateBarPhotoWithPhotoInfo(photoInfo);
			}
		}
	}

	private void doShowDefaultPicture() {
		doUpdateBarPhotoWithDefaultPic();
	}

	private void doUpdateBarPhotoWithPhotoInfo(PhotoInfo photoInfo) {
		// Tells unlockUpdate that the handler takes part. The lock is released only when both the
		// worker has ended and the new bitmap is shown, so barPhotoBitmap is not replaced while a
		// message is still waiting.
		mUnlockInHandle = true;
		// The previous bitmap is handed to the handler, which recycles it after the swap.
		mNeedRecycleBitmap = barPhotoBitmap;
		if(photoInfo == null){
			barPhotoBitmap = null;
		}else{
			// Requests a crop sized to the right side: with itemWidth 300 and itemHeight 120 the
			// target is 200 by 120.
			barPhotoBitmap = CameraUtils.getCropedBarBitmap(photoInfo.getPhotoPath(), 
					photoInfo.getPhotoRotation(), 
					itemWidth * 2 / 3, 
					itemHeight);
		}
		// A failed decode counts as no photo: the record is cleared, so the next run tries again,
		// and the placeholder is requested.
		if(barPhotoBitmap == null){
			mCameraManager.setCurrentShowingBarPhotoInfo(null);
			doShowViewOfNoPhotoFound();
		}else{
			mCameraManager.setCurrentShowingBarPhotoInfo(photoInfo);
			doHideViewOfNoPhotoFound();
		}
		
		// Sent after the placeholder message, so the handler switches visibility before it sets
		// the image and recycles the old bitmap.
		Message upCameraItemView = mCameraViewHandler.obtainMessage(HANDLE_UPDTAE_PHOTO_WITH_BITMAP);
		mCameraViewHandler.sendMessage(upCameraItemView);
	}
	
	

	private void doUpdateBarPhotoWithDefaultPic() {
		mUnlockInHandle = true;
		mNeedRecycleBitmap = barPhotoBitmap;
		// Here the bitmap message goes out before HAS_PHOTO, and clearing the record makes the
		// next real-photo run always decode again.
		Message upCameraItemView = mCameraViewHandler.obtainMessage(HANDLE_UPDTAE_PHOTO_WITH_BITMAP,SHOW_DEFAULT_PIC_ARG1,0);
		mCameraViewHandler.sendMessage(upCameraItemView);
		doHideViewOfNoPhotoFound();
		mCameraManager.setCurrentShowingBarPhotoInfo(null);
	}
	
	/**
	 * Checked on the worker only to avoid sending a redundant message; the handler checks
	 * visibility again before changing any view.
	 */
	private void doShowViewOfNoPhotoFound() {
		if(mNoContentLayout.getVisibility() != View.VISIBLE){
			mCameraViewHandler.sendEmptyMessage(HANDLE_NO_PHOTO);
		}
	}
	private void doHideViewOfNoPhotoFound() {
		if(mNoContentLayout.getVisibility() != View.GONE){
			mCameraViewHandler.sendEmptyMessage(HANDLE_HAS_PHOTO);
		}
	}

	/**
	 * Recycles only the bitmap replaced by the last update and clears the field, so a second call
	 * does nothing.
	 */
	protected void recycleBitmapIfNecessary() {
		try {
			if (mNeedRecycleBitmap != null && mNeedRecycleBitmap.isRecycled() == false) {
				mNeedRecycleBitmap.recycle();
				mNeedRecycleBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recycles both the pending old bitmap and the one shown; each part catches and prints its own
	 * exception, so the second still runs when the first fails.
	 */
	public void recycleBitmapResources() {
		try {
			if (mNeedRecycleBitmap != null && mNeedRecycleBitmap.isRecycled() == false) {
				mNeedRecycleBitmap.recycle();
				mNeedRecycleBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (barPhotoBitmap != null && barPhotoBitmap.isRecycled() == false) {
				barPhotoBitmap.recycle();
				barPhotoBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public String getAppName() {
		return "camera";
	}

	@Override
	public String getBarName() {
		return getResources().getString(R.string.camera);
	}



	/**
	 * Marks the camera entry as not installed in the bar list database, opening and closing it
	 * around the update, before the base handling; the update is skipped when there is no
	 * database.
	 */
	@Override
	public void setDelMark() {
		BarListItemDatabase database = ((LauncherApplication) getContext()
				.getApplicationContext()).getBarListItemDatabase();
		if (database != null) {
			database.open();
			database.update("camera", BarOrThemeInfo.ITEM_NOT_INSTALLED);
			database.close();
		}
		super.setDelMark();
	}

	/**
	 * In portrait, fetches the launcher's full-screen camera view once and passes it, with this
	 * item, to the base scroll handling; in landscape it returns true without delegating.
	 */
	@Override
	public boolean viewRightScroll(Integer downX, Integer currentX,
			Boolean convertClickToScroll) {
		boolean result;
		if (!Utils.isDeviceLandscape(mContext)) {
			if (mCameraFullScreenView == null) {
				mCameraFullScreenView = ((LauncherApplication) mContext
						.getApplicationContext()).getLauncher()
						.getCameraFullScreenView();
			}
			setFullScreenView(mCameraFullScreenView);
			setBarItemView(this);
			result = super.viewRightScroll(downX, currentX, convertClickToScroll);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Utils.setLastTouchViewId(v.getId());
		return false;
	}
	
	
	/**
	 * Replaces the photo and overlay with the placeholder and its background; the visibility check
	 * makes repeated messages harmless.
	 */
	private void showNoContentView() {
		if(mNoContentLayout.getVisibility() != View.VISIBLE){
			mIgvPic.setVisibility(View.GONE);
			mIgvPicAround.setVisibility(View.GONE);
			mRightLayout.setBackgroundResource(R.drawable.barhome_bg_camera_right_nocontent);
			mNoContentLayout.setVisibility(View.VISIBLE);
		}
	}
	private void hideNoContentView() {
		if(mNoContentLayout.getVisibility() != View.GONE){
			// Drops the placeholder background and resets the padding that a background drawable
			// can apply to the view.
			mRightLayout.setBackgroundDrawable(null);
			mRightLayout.setPadding(0, 0, 0, 0);
			mIgvPic.setVisibility(View.VISIBLE);
			mIgvPicAround.setVisibility(View.VISIBLE);
			
			mNoContentLayout.setVisibility(View.GONE);
		}
	}
	

	private void showDefalutPic() {
		mIgvPic.setImageResource(R.drawable.barhome_bg_camera_default);
	}

	
	private void doShowCameraPhoto(){
		mCameraViewHandler.sendEmptyMessage(HANDLE_SHOW_CAMERA_PHOTO);
	}
	
	public void viewClickEvent(Integer touchViewId) {
		// Returns early unless Utils.getIsLockListView() is true.
		if (!Utils.getIsLockListView()) {
			return;
		}
		switch (touchViewId) {
			case CAMERA_PIC_AROUND_ID:
				if(mCameraManager.getCurrentShowingBarPhotoInfo() != null){
    				String stringUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + mCameraManager.getCurrentShowingBarPhotoInfo().getPhotoId();
					Uri photoUrI = Uri.parse(stringUri);
					Intent viewIntent = CameraUtils.viewPicIntent(mContext,photoUrI);
        			mContext.startActivity(viewIntent);
        			DragListView.mHasClickEvent = true;
				}
			break;

		}
		}

}
