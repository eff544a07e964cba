package com.ixtanex.uhome.blurglass;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;

/**
 * Builds a blurred bitmap from the current wallpaper slice with a screenshot drawn over it. It
 * also receives the completion callback of the background blur task.
 */
public class BlurGlassHelper implements BlurTask.Listener{
	
	private FrameLayout mBluredView;
	
	private View content; // layout holding the image to blur
	private Drawable windowBackground; // a reference to the windowBackground of
										// the activity's theme
	private Bitmap scaled;
	private Bitmap mBluredBitmap;
	private int mBluredViewHeight=0;
	private int mWidth=0,mHeight=0;
	private int blurRadius=20;
	private int downSampling=3;/*数值越大,图片越小*/
	
	Context mContext;

	Bitmap mBitmapToBlur;// 所有要模糊的图层 比如壁纸，截屏等等
	Bitmap mBitmapWallpaper;// 壁纸
	Bitmap mBitmapScreenShot;// 截屏
	View mViewToBlurLayout;
	ImageView mViewToBlur;

	int mBlurViewMarginTop=0;//高斯模糊图片从什么位置开始
	int mBlurViewHeight=0;//高斯模糊图片高度
	
	 /**
	  * Returns a bitmap of mWidth by mBluredViewHeight. Any exception along the way, such as a bad
	  * crop band or a wallpaper that is not a BitmapDrawable, yields the scaled mask image
	  * instead.
	  */
	 public  Bitmap createBlurGlassView(Context context, Bitmap screenShot ,int MarginTop,int height){
		 
		mContext = context;
		mBlurViewMarginTop=MarginTop;
		mBlurViewHeight=height;
		initNecessaryElements();
		initWindowBackground();
		
		try {			
		  int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mBluredView.getWidth(), View.MeasureSpec.AT_MOST);
          int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mBluredView.getHeight(), View.MeasureSpec.AT_MOST);
          content=initViewToBlur(screenShot);
          content.measure(widthMeasureSpec, heightMeasureSpec);
		  invalidate();
		 }catch (Exception e) {
			// fall back to the static mask image
			Bitmap bp=BitmapFactory.decodeResource(context.getResources(), R.drawable.blur_open_bg_mask);
			mBluredBitmap=Bitmap.createScaledBitmap(bp, mWidth, mBluredViewHeight, false);
					
		}
		 
		 
		return mBluredBitmap;
		
	 }
	 
	private void initNecessaryElements(){
		
		blurRadius=mContext.getResources().getInteger(R.integer.blurRadius);
		downSampling=mContext.getResources().getInteger(R.integer.blurDownSampling);

		if(mBluredView==null)
			mBluredView=(FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.ubackground_fade_view, null);	
		
		// Computed only on the first call. Later calls reuse the same sizes, so a rotation or a
		// screen-size change is not picked up.
		if(mBluredViewHeight==0)
			mBluredViewHeight=Launcher.getScreenHeight()-Launcher.getStatusBarHeight();
		if(mWidth==0||mHeight==0){
			 mWidth=Launcher.getScreenWidth();
			 mHeight=Launcher.getScreenHeight();
		}
		
		if (mViewToBlurLayout==null) {
			mViewToBlurLayout = LayoutInflater.from(mContext).inflate(
					R.layout.view_to_blur_layout, null);
			mViewToBlur = (ImageView)mViewToBlurLayout.findViewById(R.id.view_to_blur);
		}
	}
	
	private void initWindowBackground(){
		// obtain the windowBackground of the windows theme to draw it as the background of the content view
		int[] attrs = new int[] { android.R.attr.windowBackground };
        TypedValue outValue = new TypedValue();
        // The theme attribute is resolved to its resource first, and the drawable is then read
        // from that resource.
        mContext.getTheme().resolveAttribute(android.R.attr.windowBackground, outValue, true);
        TypedArray arr = mContext.getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
		windowBackground = arr.getDrawable(0);
		arr.recycle();
	}
	
	
   private View initViewToBlur(Bitmap screenShot) throws Exception{
	   
		// The previous crop is released before a new one replaces it.
		if (mBitmapToBlur != null)
			mBitmapToBlur.recycle();
		mBitmapWallpaper = getWallpaperBitmap();
		mBitmapScreenShot = screenShot;
		Bitmap tempBitmap= compoundBitmap(mBitmapWallpaper,
				mBitmapScreenShot);
					
		// The band must fit inside the composite, which is one screen tall. For example, with a
		// 1280 high screen, a margin of 400 and a height of 900 overrun it, and createBitmap
		// throws.
		mBitmapToBlur=Bitmap.createBitmap(tempBitmap, 0, mBlurViewMarginTop, Launcher.getScreenWidth(), mBlurViewHeight);
		mViewToBlur.setImageBitmap(mBitmapToBlur);
		// 设置模糊view的高度
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mViewToBlur
					.getLayoutParams();
		ll.topMargin=mBlurViewMarginTop;
		ll.width = Launcher.getScreenWidth();
		ll.height = Launcher.getScreenHeight()-mBlurViewMarginTop;
		
		mViewToBlur.setLayoutParams(ll);
		if (tempBitmap != null)
		     tempBitmap.recycle();
		
		return mViewToBlurLayout;
	}
   
   /**
    * The result takes the background's size, with the foreground drawn at the origin. Both inputs
    * are recycled, so callers must not use the screenshot afterwards. A null background gives
    * null.
    */
   Bitmap compoundBitmap(Bitmap bitmap_bg, Bitmap bitmap_fg) throws Exception {
		Bitmap newbmp = null;
		if (bitmap_bg == null) {
			// nothing to draw on
		} else {
			int width = bitmap_bg.getWidth();
			int height = bitmap_bg.getHeight();
			newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(newbmp);
			cv.drawBitmap(bitmap_bg, 0, 0, null);
			cv.drawBitmap(bitmap_fg, 0, 0, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			bitmap_bg.recycle();
			bitmap_fg.recycle();
		}
		return newbmp;
	}

   private Bitmap getWallpaperBitmap(){   
   	   WallpaperManager manager=WallpaperManager.getInstance(mContext);
   	   Drawable wallpDrawable=manager.getDrawable();
   	   Bitmap bm=((BitmapDrawable)wallpDrawable).getBitmap(); 
   	   // The operands are ints, so the division truncates before the result becomes a float. For
   	   // example, a 1440 wide wallpaper, a 720 wide screen and 3 screens give a step of 360, and
   	   // screen index 2 starts at x = 720. A single screen takes the left part.
   	   float step=(bm.getWidth()-Launcher.getScreenWidth())/Math.max(1, ((LauncherApplication)mContext.getApplicationContext()).getLauncher().getWorkspaceScreenCount()-1);
   	   return Bitmap.createBitmap(bm,(int)(step* ((LauncherApplication)mContext.getApplicationContext()).getLauncher().getCurrentWorkspaceScreen()), 0,Launcher.getScreenWidth(), Launcher.getScreenHeight());
    }
	
	/**
	 * Call this method to force the module to recompute the overlay image.
	 */
	public void invalidate() throws Exception{
		// Clearing scaled forces computeBlurOverlay to redraw instead of reusing the old bitmap.
		scaled=null;
		computeBlurOverlay();
		updateBlurOverlay(0);
		
	}
	
	/**
	 * Draws the layout to a scaled bitmap and starts the blur task.
	 */
	private void computeBlurOverlay() throws Exception{
		if (scaled == null) {
			final long startMs = System.nanoTime();
			scaled = Utils.drawViewToBitmap(scaled, content, mWidth, mHeight,
					downSampling, windowBackground);
			final long endMs = System.nanoTime();
			// These values are nanoseconds, so dividing by 1,000,000 gives milliseconds.
			long ms=endMs-startMs;
			Log.v("TTT",
					"computeBlurOverlay() - drawing layout to canvas took "
							+ (ms / 1000000f) + " ms");
			startBlurTask();
		}
	}
	
	private BlurTask blurTask;

	private void startBlurTask() {
		// Only one task is kept at a time, and the one it replaces is cancelled.
		if (blurTask != null)
			blurTask.cancel();
		blurTask = new BlurTask(mBluredView.getContext(), this, scaled, blurRadius);
		
	}
	
	/**
	 * 
	 * @param sy
	 *            Y-offset used to compute the overlay image's Y-offset
	 */
	private void updateBlurOverlay(int sy) throws Exception{
		if (scaled != null) {

				// Negative offsets are clamped to the top edge.
				int offsetY = sy < 0 ? 0 : sy;
				Bitmap section = null;
	
					// Coordinates are in downsampled space with truncating division. For example,
					// a width of 720 and a factor of 3 give 240 columns.
					section = Bitmap.createBitmap(scaled, 0, offsetY
							/ downSampling, mWidth / downSampling,
							mBluredViewHeight / downSampling);
				
				// Use the synchronous version of the blur effect while the
				// blur task is still running
				Bitmap blurredSection;
				
				if(isBlurTaskFinished())
					blurredSection=section;
				else
					blurredSection = Blur.apply(mBluredView.getContext(), section);
				
				Bitmap scaledBlurred = null;
				
					scaledBlurred = Bitmap.createScaledBitmap(blurredSection,
							mWidth, mBluredViewHeight, false);
						
				blurredSection.recycle();
				section.recycle();
				mBluredBitmap=scaledBlurred;
			
		}
	}

	/**
	 * A null task means it finished or was never started.
	 */
	private boolean isBlurTaskFinished() {
		if(blurTask==null)
			return true;
		else
			return false;
		
	}
	
	/**
	 * Marks the blur task as finished.
	 */
	@Override
	public void onBlurOperationFinished() {
		// Clearing the reference makes isBlurTaskFinished report true.
		blurTask = null;
		
	}
	
	 
}
