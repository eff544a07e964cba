/*
 * Static helpers for a home-screen app. They render app icons into bitmaps sized by the
 * app_icon_size dimension, lay up to nine item icons over a folder background, and pick one of
 * eight icon backdrops by comparing average pixel values. They also query packages, build pinyin
 * strings, extract zip archives and handle a few animation, theme and home-setting tasks. Methods
 * that draw with the shared sCanvas, sOldBounds and sOldMatrix lock on sCanvas and run initStatics
 * on first use, while sIconWidth is still -1. createIconThumbnail, mapRect and
 * createFolderBgWithItems take per-thread objects from getReuse instead. The Bitmap, resample and
 * forceScale icon paths all fall back on createIconBitmap(Drawable, Context), which does the
 * sizing and drawing.
 */
package com.ixtanex.uhome;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.TableMaskFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;

import com.ixtanex.duoyinzi.TsHanziToPinyinMain;
import com.ixtanex.uhome.theme.ThemeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class Utilities {

    /**
     * Log tag; in this class it is used only when unZip succeeds.
     */
    private static final String TAG = "Launcher.Utilities";
    /**
     * -1 means initStatics has not run yet. Once it has, the icon and texture fields all hold the
     * same pixel size, taken from app_icon_size.
     */
    private static int sIconWidth = -1;
    private static int sIconHeight = -1;
    private static int sIconTextureWidth = -1;
    private static int sIconTextureHeight = -1;
    /**
     * Display densityDpi, read once by createFolderBgWithItems and cached here; -1 until then.
     */
    private static int sDensity = -1;

    // Average pixel values of the icon background drawables, sorted in descending order.
    private static int[] sPixels = new int[8];
    /**
     * initStatics configures these four paints; drawDisabledBitmap draws with sDisabledPaint.
     */
    private static final Paint sBlurPaint = new Paint();
    private static final Paint sGlowColorPressedPaint = new Paint();
    private static final Paint sGlowColorFocusedPaint = new Paint();
    private static final Paint sDisabledPaint = new Paint();
    /**
     * Holds a drawable's bounds while it is drawn through sCanvas so they can be put back, which
     * is why it is touched only under the sCanvas lock.
     */
    private static final Rect sOldBounds = new Rect();
    /**
     * Saves the canvas matrix across a scaled draw on sCanvas; it is reassigned on each scaled
     * draw and used only under the sCanvas lock.
     */
    private static Matrix sOldMatrix = new Matrix();
    /**
     * The one Canvas shared by the synchronized icon methods, and also the object they lock on.
     */
    private static final Canvas sCanvas = new Canvas();

    static {
        // Clears dithering and sets bitmap filtering on every draw through sCanvas, so icons
        // scaled by a matrix come out smoothed.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                Paint.FILTER_BITMAP_FLAG));
    }

    static int[] sColors = { 0xffff0000, 0xff00ff00, 0xff0000ff };
    static int sColorIndex = 0;

    /**
     * Corner radius in pixels for both axes of the rounded rectangle in createRoundedRectImage; it
     * does not change with density.
     */
    private static float sOutRadiusRat = 15;

    public static final String DIGITCLOCK_WIDGET_NUMBER = "uhome_digit_clock_widget_number";
    public static final boolean DEBUG = true;
    public static int digitClockWidgetNumber = 0;

    public static final String MOVE_DESKTOP_QRD_TOOLS = "telecom.mdesk:string/folder_tools_name";

    public static final String MOVE_DESKTOP_MIHOME = "com.miui.home";
    public static final String MOVE_DESKTOP_MIHOME2 = "com.miui.mihome";
    public static final String MOVE_DESKTOP_360_PACKAGENAME = "com.qihoo360.launcher";
    public static final String MOVE_DESKTOP_360_AUTHORITY = "com.qihoo360.launcher.settings";
    /**
     * Returns a Bitmap which is of the appropriate size to be displayed as an
     * overview icon.
     */
    static Bitmap createIconBitmap(Bitmap icon, Context context) {
        synchronized (sCanvas) { // we share the statics :-(
            // The check runs inside the lock, so two threads can never run initStatics at once;
            // the sizes it sets are read just after.
            if (sIconWidth == -1) {
                initStatics(context);
            }
        }
        int width = sIconTextureWidth;
        int height = sIconTextureHeight;

        int sourceWidth = icon.getWidth();
        int sourceHeight = icon.getHeight();

        // Example with a 48-pixel texture: a 72x72 source is larger on both sides and is cropped
        // to its 48x48 center starting at (12,12).
        if (sourceWidth > width && sourceHeight > height) {
            // Source is larger than target size, crop its center
            // to fit it in the target Bitmap
            return Bitmap.createBitmap(icon, (sourceWidth - width) / 2,
                    (sourceHeight - height) / 2, width, height);
        } else if (sourceWidth != width || sourceHeight != height) {
            // Source size differs from the target size, redraw it
            // through the drawable path.
            BitmapDrawable bd = new BitmapDrawable(icon);
            // Sources smaller in both sizes, or larger on just one side (say 72x40 against 48x48),
            // land here and are scaled or centered by the drawable path rather than cropped.
            return createIconBitmap(bd, context);
        }

        // Only a bitmap already exactly the texture size is returned as it is, without a new
        // bitmap.
        return icon;
    }

    /**
     * Returns a Bitmap which is of the appropriate size to be displayed as an
     * overview icon.
     */
    static Bitmap createIconBitmap(Drawable icon, Context context) {
        synchronized (sCanvas) { // we share the statics :-(
            if (sIconWidth == -1) {
                initStatics(context);
            }

            int width = sIconWidth;
            int height = sIconHeight;

            // The PaintDrawable is given the icon size as its intrinsic size, so the sizing below
            // treats it as exactly icon-sized and draws it over the whole box.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // A bitmap with no density gets the display's, so the intrinsic sizes read next
                // are in pixels for this screen.
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(
                            context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            boolean forceScale = false;
            // A drawable that reports no intrinsic size (0 or -1) skips this block and is drawn
            // over the full icon box.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // There are intrinsic sizes.
                if (width < sourceWidth || height < sourceHeight) {
                    // It's too big, scale it down.
                    final float ratio = (float) sourceWidth / sourceHeight;
                    if (sourceWidth > sourceHeight) {
                        height = (int) (width / ratio);
                    } else if (sourceHeight > sourceWidth) {
                        width = (int) (height * ratio);
                    }
                    // With forceScale set, a matrix maps the whole intrinsic rectangle onto the
                    // texture, so the width and height just worked out are not used for placement.
                    forceScale = true;
                } else if (sourceWidth < width && sourceHeight < height) {
                    // It's small, use the size they gave us.
                    width = sourceWidth;
                    // The natural size is kept only when the source is smaller on both sides;
                    // smaller on one side and equal on the other leaves the full icon box.
                    height = sourceHeight;
                }
            }

            // no intrinsic size --> use default size
            int textureWidth = sIconTextureWidth;
            int textureHeight = sIconTextureHeight;
            // The result is always a new ARGB_8888 bitmap of the texture size, whatever the source
            // size.
            final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = sCanvas;
            // sCanvas is pointed at the new bitmap here and detached after drawing, so the shared
            // canvas keeps no hold on a bitmap that has been returned.
            canvas.setBitmap(bitmap);

            // Centering offsets: a 32x32 box in a 48x48 texture starts at (8,8), and a 48x32 box
            // starts at (0,8).
            final int left = (textureWidth - width) / 2;
            final int top = (textureHeight - height) / 2;
            if (forceScale) {
                // The current matrix is saved and put back after drawing, so the next user of the
                // shared canvas does not inherit this scale.
                sOldMatrix = canvas.getMatrix();
                final Matrix matrix = new Matrix();
                final RectF src = new RectF(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                final RectF dst = new RectF(0, 0, textureWidth, textureHeight);
                // CENTER keeps the aspect ratio: a 96x64 source into 48x48 is scaled by 0.5 to
                // 48x32 and shifted 8 pixels down.
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                canvas.setMatrix(matrix);
            }
            // The bounds belong to the caller's drawable, so they are saved now and restored right
            // after the draw.
            sOldBounds.set(icon.getBounds());
            if (forceScale) {
                // The matrix already takes the intrinsic size onto the texture.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            } else {
                icon.setBounds(left, top, left + width, top + height);
            }
            icon.draw(canvas);
            icon.setBounds(sOldBounds);

            canvas.setBitmap(null);
            if (forceScale) {
                canvas.setMatrix(sOldMatrix);
            }
            return bitmap;
        }
    }

    /**
     * Resample the given bitmap to fit the required icon dimensions if
     * necessary.
     */
    static Bitmap resampleIconBitmap(Bitmap bitmap, Context context) {
        synchronized (sCanvas) { // we share the statics :-(
            if (sIconWidth == -1) {
                initStatics(context);
            }

            // A bitmap already at the icon size is returned unchanged. Any other size is wrapped
            // and drawn again by createIconBitmap(Drawable), which shrinks larger sources with a
            // matrix and centers smaller ones.
            if (bitmap.getWidth() == sIconWidth && bitmap.getHeight() == sIconHeight) {
                return bitmap;
            }

            final BitmapDrawable drawable = new BitmapDrawable(bitmap);
            return Utilities.createIconBitmap(drawable, context);
        }
    }

    /**
     * Returns a new bitmap of the same size holding a faded, mostly gray copy of the input; the
     * input is not changed.
     */
    static Bitmap drawDisabledBitmap(Bitmap bitmap, Context context) {
        synchronized (sCanvas) { // we share the statics :-(
            if (sIconWidth == -1) {
                initStatics(context);
            }

            final Bitmap disabled = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            final Canvas canvas = sCanvas;
            canvas.setBitmap(disabled);
            // sDisabledPaint, set up by initStatics, cuts saturation to 0.2 and draws at alpha
            // 0x88 (136 of 255), so the copy is both desaturated and partly transparent.
            canvas.drawBitmap(bitmap, 0, 0, sDisabledPaint);
            canvas.setBitmap(null);

            return disabled;
        }
    }

    /**
     * Must run before the icon statics are read, and only under the sCanvas lock; every caller
     * checks sIconWidth == -1 first.
     */
    private static void initStatics(Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final float density = metrics.density;

        // getDimension gives a float in pixels and the cast cuts off the fraction: 48dp at density
        // 1.5 is 72, and at 1.33 it is 63.84, which becomes 63.
        sIconWidth = sIconHeight = (int) resources.getDimension(R.dimen.app_icon_size);
        sIconTextureWidth = sIconTextureHeight = sIconWidth;

        // The blur radius grows with density: 5 at density 1 and 7.5 pixels at density 1.5.
        sBlurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));
        sGlowColorPressedPaint.setColor(0xffffc300);
        sGlowColorPressedPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 30));
        sGlowColorFocusedPaint.setColor(0xffff8e00);
        sGlowColorFocusedPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 30));

        final ColorMatrix cm = new ColorMatrix();
        // 1 would leave colors unchanged and 0 would make them fully gray; 0.2 keeps a fifth of
        // the saturation.
        cm.setSaturation(0.2f);

        sDisabledPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        sDisabledPaint.setAlpha(0x88);
    }

    /**
     * Reusable drawing objects, kept one set per thread.
     */
    static class Reuse {
        final Paint mPaint;
        final Rect mBounds;
        final Rect mOldBounds;
        final RectF mFloatRect;
        final Canvas mCanvas;
        final Matrix mMatrix;
        final float[] mPt;

        Reuse() {
            mPaint = new Paint();
            mBounds = new Rect();
            mOldBounds = new Rect();
            mFloatRect = new RectF();
            mCanvas = new Canvas();
            mCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                    Paint.FILTER_BITMAP_FLAG));
            mMatrix = new Matrix();
            mPt = new float[2];
        }

        /**
         * Sets the canvas back to mMatrix on each fetch. Nothing in this class changes that
         * matrix, so it stays the identity, and a matrix left by an earlier caller on this thread
         * is cleared.
         */
        Canvas getCanvas() {
            mCanvas.setMatrix(mMatrix);
            return mCanvas;
        }
    }

    /**
     * Read and written only inside the synchronized getReuse.
     */
    private static final HashMap<Long, Reuse> sReuses = new HashMap<Long, Reuse>();
    /**
     * Gives each thread its own Reuse, keyed by thread id, so threads never share one Paint or
     * Canvas. Entries are kept for as long as the process runs. The map is shared by all threads,
     * so it is read and filled under the class's lock.
     */
    private static synchronized Reuse getReuse() {
        final long tId = Thread.currentThread().getId();
        Reuse reuse = sReuses.get(tId);
        if (reuse == null) {
            reuse = new Reuse();
            sReuses.put(tId, reuse);
        }
        return reuse;
    }

    /**
     * These getters all go through getReuse. The object returned is reused by the next call on the
     * same thread, so a caller must not keep it across such calls.
     */
    private static Canvas getCanvas() {
        return getReuse().getCanvas();
    }

    private static Paint getPaint() {
        return getReuse().mPaint;
    }

    @SuppressWarnings("unused")
    private static Rect getBounds() {
        return getReuse().mBounds;
    }

    private static Rect getOldBounds() {
        return getReuse().mOldBounds;
    }

    @SuppressWarnings("unused")
    private static float[] getPoint() {
        return getReuse().mPt;
    }

    private static RectF getFloatRect() {
        return getReuse().mFloatRect;
    }

    /*
     * Uses the app icon size for both the output and the content size.
     */
    static Drawable createIconThumbnailWithDefaultSize(Drawable icon,Context context){
	// getDimensionPixelSize rounds to whole pixels, unlike the cast in initStatics, so the two
	// sizes can differ by one: 63.84 gives 64 here and 63 there.
	int width = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
	int height = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
	int contentWidth = width;
	int contentHeight = height;
	return createIconThumbnail(icon,context,width,height,contentWidth,contentHeight);
    }

    /**
     * Renders the icon centered into a new bitmap of the given size.
     *
     * @param icon the icon to render.
     * @param width width of icon texture.
     * @param height height of icon texture.
     * @param contentWidth width of icon bitmap. The bitmap will be centered in
     * the texture.
     * @param contentHeight height of icon bitmap. The bitmap will be centered
     * in the texture.
     * @return the new texture with the icon rendered.
     */
    static Drawable createIconThumbnail(Drawable icon,
                                                     Context context,
                                                     int width,
                                                     int height,
                                                     int contentWidth,
                                                     int contentHeight) {
        // A null icon returns null before anything else is touched.
        if (icon == null) {
            return null;
        }

        if (icon instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) icon;
            painter.setIntrinsicWidth(width);
            painter.setIntrinsicHeight(height);
        } else if (icon instanceof BitmapDrawable) {
            // Ensure the bitmap has a density.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(
                        context.getResources().getDisplayMetrics());
            }
        }

        // This thread's own canvas and bounds rect are used, so this method runs without the
        // sCanvas lock.
        Canvas canvas = Utilities.getCanvas();
        Rect oldBounds = Utilities.getOldBounds();

        // With a zero or negative texture size nothing is drawn, and the input drawable, possibly
        // with density or intrinsic size set above, is returned.
        if (width > 0 && height > 0) {
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            int resizedWidth = contentWidth;
            int resizedHeight = contentHeight;

            // Only the side opposite the longer source side shrinks. Example: content 40x40 and
            // source 80x60 give ratio 1.333, so height is (int)(40 / 1.333) = 30 and the box is
            // 40x30. A smaller source is stretched to the content size.
            if (contentWidth < sourceWidth || contentHeight < sourceHeight) {
                // The bitmap is too large so resize it to fit
                final float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    resizedHeight = (int) (contentWidth / ratio);
                } else if (sourceHeight > sourceWidth) {
                    resizedWidth = (int) (contentHeight * ratio);
                }
            }

            // An opaque drawable gets a 16-bit RGB_565 bitmap, which has no alpha channel;
            // anything else gets ARGB_8888.
            final Bitmap thumb = Bitmap.createBitmap(width, height,
                    icon.getOpacity() != PixelFormat.OPAQUE ?
                            Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            canvas.setBitmap(thumb);

            oldBounds.set(icon.getBounds());
            // Centering example: a 40x30 box in a 48x48 texture starts at (4,9).
            final int x = (width - resizedWidth) / 2;
            final int y = (height - resizedHeight) / 2;
            icon.setBounds(x, y, x + resizedWidth, y + resizedHeight);
            icon.draw(canvas);
            icon.setBounds(oldBounds);

            // The caller gets a new drawable wrapping the thumbnail; the drawable passed in keeps
            // its original bounds.
            icon = new FastBitmapDrawable(thumb);
        }

        return icon;
    }

    /**
     * The returned RectF is this thread's shared float rect. The next mapRect call on the same
     * thread overwrites it, so copy it if the value must be kept.
     */
    public static RectF mapRect(Rect in, Matrix matrix) {
        final RectF rc = getFloatRect();
        rc.set(in);
        matrix.mapRect(rc);
        return rc;
    }

    /**
     * @param pm PackageManager
     * @param packageName package name
     * @return is Package exist
     */
    public static boolean checkPackageExist(PackageManager pm, String packageName){
    	boolean isExistPackage = false;
        try {
        	PackageInfo pi = null;
			// getPackageInfo throws NameNotFoundException for a package that is not installed; the
			// catch turns that, and any other exception, into false.
			pi = pm.getPackageInfo(packageName, 0);
			if(pi != null)  isExistPackage = true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return isExistPackage;
	}
    
    /**
     * True only when the package's application flags include FLAG_EXTERNAL_STORAGE, meaning it is
     * installed on external storage; any lookup error gives false.
     */
    public static boolean isPackageLocationInExternalStorage(PackageManager pm, String packageName){
    	boolean isExist = false;
        try{
        	// Including uninstalled packages and disabled components lets the lookup still find
        	// such packages.
        	PackageInfo pi = pm.getPackageInfo(packageName,
        			PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
        	if(pi!=null){
        		if((pi.applicationInfo.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0){
        			isExist = true;
        		}
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Draws the icon centered over one of eight background drawables, chosen by the icon's average
     * pixel value, into a new bitmap whose size is the rounded app_icon_size.
     */
    public static Bitmap addIconBackground(Drawable icon,Context context) {
        // bmp is used only to measure the average pixel and is recycled before returning. It is
        // made before this method locks, since createIconBitmap takes the lock itself.
        Bitmap bmp = createIconBitmap(icon, context);
        Drawable mIconNormalBg = findBackgroundIcon(context,bmp);
        synchronized (sCanvas) { // we share the statics :-(
            if (sIconWidth == -1) {
                initStatics(context);
            }

            int width = sIconWidth;
            int height = sIconHeight;

            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(
                            context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            if (sourceWidth > 0 && sourceHeight > 0) {
                // There are intrinsic sizes.
                if (width < sourceWidth || height < sourceHeight) {
                    // It's too big, scale it down.
                    final float ratio = (float) sourceWidth / sourceHeight;
                    if (sourceWidth > sourceHeight) {
                        height = (int) (width / ratio);
                    } else if (sourceHeight > sourceWidth) {
                        width = (int) (height * ratio);
                    }
                } else if (sourceWidth < width || sourceHeight < height) {
                    // It's small, draw it as a square of its shorter side.
                    if (sourceWidth >= sourceHeight) {
                        // The icon is squeezed to a square of its shorter side, not kept in
                        // proportion: for a 48x48 icon, a 40x30 source is drawn 30x30.
                        height = width = sourceHeight;
                    } else {
                        width = height = sourceWidth;
                    }
                }
            }

            // no intrinsic size --> use default size
            int mIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            // The texture uses the rounded app_icon_size in pixels, not sIconTextureWidth.
            int textureWidth = mIconSize;
            int textureHeight = mIconSize;
            final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = sCanvas;
            canvas.setBitmap(bitmap);

            final int left = (textureWidth - width) / 2;
            final int top = (textureHeight - height) / 2;

            sOldBounds.set(icon.getBounds());
            // The background fills the whole texture and is drawn first, so the icon sits on top
            // of it.
            mIconNormalBg.setBounds(0, 0, mIconSize, mIconSize);
            mIconNormalBg.draw(canvas);

            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
            icon.setBounds(sOldBounds);
            
            // Recycling frees the measuring bitmap at once; it must not be used after this point.
            if (bmp != null && !bmp.isRecycled()) {
            	bmp.recycle();
            }

            return bitmap;
        }
    }
    
    /**
     * Reads sPixels from the smallest entry (index 7) upward; the first threshold the average does
     * not exceed picks the drawable, and an average above index 1 gets icon_bg_5. Example: an
     * average between sPixels[5] and sPixels[4] gets icon_bg_4. Averages are signed packed ARGB
     * ints and are compared as such.
     */
    private static BitmapDrawable findBackgroundIcon(Context context, Bitmap bmp) {
    	BitmapDrawable iconBgDrawable = null;
    	int averagePixel = getAveragePixel(bmp);
    	int[] iconBgPixels = null;
    	// A nonzero first entry means sortIconBg has already filled the cache, so the eight
    	// drawables are not loaded and measured again.
    	if (sPixels[0] != 0) {
			iconBgPixels = sPixels;
		} else {
			iconBgPixels = sortIconBg(context);
		}
		if (averagePixel <= iconBgPixels[7]) {
			iconBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_1);
		} else if (averagePixel <= iconBgPixels[6]) {
			iconBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_0);
		} else if (averagePixel <= iconBgPixels[5]) {
			iconBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_7);
		} else if (averagePixel <= iconBgPixels[4]) {
			iconBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_4);
		} else if (averagePixel <= iconBgPixels[3]) {
			iconBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_3);
		} else if (averagePixel <= iconBgPixels[2]) {
			iconBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_2);
		} else if (averagePixel <= iconBgPixels[1]) {
			iconBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_6);
		} else if (iconBgPixels[1] < averagePixel) {
			iconBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_5);
		}
		return iconBgDrawable;
	}
    
    /**
     * Loads the eight background drawables, computes the average pixel of each, copies the
     * averages into sPixels and sorts that array largest first in place. It returns sPixels
     * itself, not a copy.
     */
    private static int[] sortIconBg(Context context) {
    	BitmapDrawable d0 = null, d1 = null, d2 = null, d3 = null;
    	BitmapDrawable d4 = null, d5 = null, d6 = null, d7 = null;
    	d0 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_0);
    	d1 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_1);
    	d2 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_2);
    	d3 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_3);
    	d4 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_4);
    	d5 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_5);
    	d6 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_6);
    	d7 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_bg_7);
		final Bitmap bm0 = d0.getBitmap();
		final Bitmap bm1 = d1.getBitmap();
		final Bitmap bm2 = d2.getBitmap();
		final Bitmap bm3 = d3.getBitmap();
		final Bitmap bm4 = d4.getBitmap();
		final Bitmap bm5 = d5.getBitmap();
		final Bitmap bm6 = d6.getBitmap();
		final Bitmap bm7 = d7.getBitmap();

		final int a0 = getAveragePixel(bm0);
		final int a1 = getAveragePixel(bm1);
		final int a2 = getAveragePixel(bm2);
		final int a3 = getAveragePixel(bm3);
		final int a4 = getAveragePixel(bm4);
		final int a5 = getAveragePixel(bm5);
		final int a6 = getAveragePixel(bm6);
		final int a7 = getAveragePixel(bm7);
		int[] pixels = new int[] { a0, a1, a2, a3, a4, a5, a6, a7 };
		System.arraycopy(pixels, 0, sPixels, 0, pixels.length);
		// For each i, the inner loop walks from the end down to i+1 and swaps in anything larger,
		// so sPixels[i] ends up the largest of what remains. Example: {3,9,5} becomes {5,9,3},
		// then {9,5,3}.
		for (int i = 0; i < sPixels.length; i++) {
	    	for (int j = sPixels.length - 1; j > i; j--) {
	    		if (sPixels[i] < sPixels[j] ) {
	    			final int t = sPixels[i];
	    			sPixels[i] = sPixels[j];
	    			sPixels[j] = t;
				}
			}
		}
		return sPixels;
	}
		
    /**
     * Adds up every pixel's packed ARGB int as a signed value in a long, then divides by the pixel
     * count, rounding toward zero. Example: 0xff000000 (-16777216) and 0xffffffff (-1) average to
     * -8388608.
     */
    private static int getAveragePixel(Bitmap bmp) {
    	int count = 0;
    	int averageP = 0;
    	long sum = 0;
    	int bmWidth = bmp.getWidth();
    	int bmHeight = bmp.getHeight();
    	int[] pixels = new int[bmWidth * bmHeight];
    	bmp.getPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
    	for (int i = 0; i < pixels.length; i++) {
			sum += pixels[i];
			count++;
		}
    	averageP = (int) (sum / count);
    	return averageP;
    }
    
    /**
	 * 根据文件夹中的内容项, 产生叠加到文件夹背景的bitmap.
	 * 
	 * @param folderinfo
	 * @param bg
	 * @param context
	 * @return
	 */
    public static Bitmap createFolderBgWithItems(FolderInfo folderinfo, Drawable bg, Context context) {
        // A null or empty content list returns null. Otherwise the output is at least
        // app_icon_size on each side, and at least the background's intrinsic size.
        final ArrayList<ShortcutInfo> items = folderinfo.contents;
        if (items == null || items.size() == 0) {
			return null;
		}
        final IconCache iconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        final int width = bg.getIntrinsicWidth(); 
        final int height = bg.getIntrinsicHeight();
        int mIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        final int w = mIconSize > width ? mIconSize : width;
        final int h = mIconSize > height ? mIconSize : height;
        final Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A new canvas is used here, but the paint and old-bounds rect come from this thread's
        // Reuse.
        final Canvas canvas = new Canvas();
		final Paint paint = getPaint();
		final Rect oldBounds = getOldBounds();
        canvas.setBitmap(b);
		paint.setDither(false);
		paint.setFilterBitmap(true);
		// 绘制背景
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);
		
		// Margin and gap for the 2x2 and 3x3 grids; these defaults stay for densities that match
		// no case below and are not above high.
		int mLeftTwo = 10, mSpaceTwo = 4;
		int mLeftThree = 9, mSpaceThree = 3;
		// The density is read once from the default display and cached in sDensity for every later
		// folder.
		if (sDensity < 0) {
			DisplayMetrics dm = new DisplayMetrics();
			Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			dis.getMetrics(dm);
			sDensity = dm.densityDpi;
		}
		
		switch (sDensity) {
		case DisplayMetrics.DENSITY_LOW:
			mLeftTwo = 6;
			mSpaceTwo = 1;
			mLeftThree = 3;
			mSpaceThree = 1;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			mLeftTwo = 8;
			mSpaceTwo = 2;
			mLeftThree = 6;
			mSpaceThree = 2;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			mLeftTwo = 12;
			mSpaceTwo = 4;
			mLeftThree = 9;
			mSpaceThree = 3;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			mLeftTwo = 16;
			mSpaceTwo = 8;
			mLeftThree = 16;
			mSpaceThree = 4;
			break;
		default:
			// Above high density, with no case of its own, the values scale with densityDpi / 160
			// in whole steps. Example: 480 dpi gives 3, so the 2x2 margin is 22 with gap 6, and
			// the 3x3 margin is 18 with gap 6.
			if (sDensity > DisplayMetrics.DENSITY_HIGH) {
				int density_int = sDensity / DisplayMetrics.DENSITY_DEFAULT;
				mLeftTwo = density_int * 8 - 2;
				mSpaceTwo = density_int * 2;
				mLeftThree = density_int * 6;
				mSpaceThree = density_int * 2;
			}
			break;
		}

		// Each 2x2 cell gets half the space left after margins and gaps, and each 3x3 cell a
		// third. Example at high density with w = h = 72: ssw = (72-24-4)/2 = 22, ssh =
		// (72-24-8)/2 = 20, vsw = (72-18-6)/3 = 16, vsh = (72-18-9)/3 = 15.
		final int ssw = (w - mLeftTwo * 2 - mSpaceTwo) / 2;
		final int ssh = (h - mLeftTwo * 2 - mSpaceTwo * 2) / 2;
		final int vsw = (w - mLeftThree * 2 - mSpaceThree * 2) / 3;
		final int vsh = (h - mLeftThree * 2 - mSpaceThree * 3) / 3;
		int sl = 0, st = 0, dl = 0, dt = 0;
		RectF src = new RectF(sl, st, dl, dt);
		RectF dst = new RectF(sl, st, dl, dt);
		final Matrix matrix = new Matrix();
		
		int iconFormSize = items.size();

		// At most nine items are drawn. Four or fewer use the 2x2 grid and five to nine the 3x3
		// grid, both filled row by row.
		if (iconFormSize > 9) {
			iconFormSize = 9;
		}
		for (int i = 0; i < iconFormSize; i++) {
			ShortcutInfo si = items.get(i);
			// Each item's icon is fetched through the IconCache and wrapped so its intrinsic size
			// is the bitmap's.
			Drawable d = new FastBitmapDrawable(si.getIcon(iconCache));
			canvas.setBitmap(b);
			final int dMw = d.getIntrinsicWidth();
			final int dMh = d.getIntrinsicHeight();
			// set src
			src.set(0, 0, dMw, dMh);
			int cellLeft = 0, cellTop = 0;
			if (iconFormSize <= 4) {
				switch (i) {
				case 0:
					cellLeft = mLeftTwo;
					cellTop = mLeftTwo;
					break;
				case 1:
					cellLeft = mLeftTwo + ssw + mSpaceTwo;
					cellTop = mLeftTwo;
					break;
				case 2:
					cellLeft = mLeftTwo;
					cellTop = mLeftTwo + ssh + mSpaceTwo;
					break;
				case 3:
					cellLeft = mLeftTwo + ssw + mSpaceTwo;
					cellTop = mLeftTwo + ssh + mSpaceTwo;
					break;
				default:
					break;
				}
				// Example at high density with w = h = 72: item 3 sits at (12+22+4, 12+20+4) =
				// (38,36) in a 22x20 cell.
				dst.set(cellLeft, cellTop, cellLeft + ssw, cellTop + ssh);
			} else {
				switch (i) {
				case 0:
					cellLeft = mLeftThree;
					cellTop = mLeftThree;
					break;
				case 1:
					cellLeft = mLeftThree + vsw + mSpaceThree;
					cellTop = mLeftThree;
					break;
				case 2:
					cellLeft = vsw * 2 + mLeftThree + mSpaceThree * 2;
					cellTop = mLeftThree;
					break;
				case 3:
					cellLeft = mLeftThree;
					cellTop = mLeftThree + vsh + mSpaceThree;
					break;
				case 4:
					cellLeft = mLeftThree + vsw + mSpaceThree;
					cellTop = mLeftThree + vsh + mSpaceThree;
					break;
				case 5:
					cellLeft = vsw * 2 + mLeftThree + mSpaceThree * 2;
					cellTop = mLeftThree + vsh + mSpaceThree;
					break;
				case 6:
					cellLeft = mLeftThree;
					cellTop = vsh * 2 + mLeftThree + mSpaceThree * 2;
					break;
				case 7:
					cellLeft = mLeftThree + vsw + mSpaceThree;
					cellTop = vsh * 2 + mLeftThree + mSpaceThree * 2;
					break;
				case 8:
					cellLeft = vsw * 2 + mLeftThree + mSpaceThree * 2;
					cellTop = vsh * 2 + mLeftThree + mSpaceThree * 2;
					break;
				default:
					break;
				}
				dst.set(cellLeft, cellTop, cellLeft + vsw, cellTop + vsh);
			}

			// The matrix maps the icon's intrinsic rectangle into its cell, keeping the aspect
			// ratio and centering it. setMatrix replaces the previous item's matrix rather than
			// adding to it.
			matrix.reset();
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			// Draw the icon over the background
			// set the canvas for the subitem icon scaled properly
			canvas.setMatrix(matrix);
			oldBounds.set(d.getBounds());
			// Bounds are set to the intrinsic size so the matrix alone decides placement; the
			// drawable's earlier bounds are put back after the draw.
			d.setBounds(0, 0, dMw, dMh);
			d.draw(canvas);
			d.setBounds(oldBounds);

		}
        return b;
    }
    
    /**
	 * 计算拼音和拼音首字母
	 * 
	 * @param name
	 * @return String 每个拼音的首字母和拼音, 以空格分隔
	 */
    public static String makePinyinMapFromHanzi(Context context, String name) {
		// For each element from nameHanziToPinyin, appends getFirstCharFromPinyin of it, a space,
		// the element with spaces removed, and a space. A null list gives an empty string, and a
		// non-empty list leaves a trailing space.
		StringBuffer pyMap = new StringBuffer();
		ArrayList<String> divideOriginName = TsHanziToPinyinMain.nameHanziToPinyin(context, name);
		if (divideOriginName != null) {
			for (int i = 0; i < divideOriginName.size(); i++) {
				pyMap.append(TsHanziToPinyinMain.getFirstCharFromPinyin(
						divideOriginName.get(i))).append(" ");
				pyMap.append(divideOriginName.get(i).replace(" ", "")).append(" ");
			}
		}
		return pyMap.toString();
	}
    
    /**
     * Returns a Bitmap which is of the appropriate size to be displayed as an icon
     * 
     * @param icon
     * @param context
     * @param forceScale scale icons smaller than the icon size up to it
     */
    static Bitmap createIconBitmap(Drawable icon, Context context, boolean forceScale) {
        synchronized (sCanvas) { // we share the statics :-(
            if (sIconWidth == -1) {
                initStatics(context);
            }

            int width = sIconWidth;
            int height = sIconHeight;

            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(
                            context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            final Bitmap bitmap;
            // Only a source smaller than the icon on both sides, with forceScale set, is scaled up
            // here. Everything else goes through createIconBitmap(Drawable, Context), which takes
            // the same lock again; Java locks allow a thread to re-enter one it holds.
            if (sourceWidth < width && sourceHeight < height && forceScale) {
                // It's small, scale it up to the full icon size.
                bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                final Canvas canvas = sCanvas;
                canvas.setBitmap(bitmap);

                if (forceScale) {
                    sOldMatrix = canvas.getMatrix();
                    final Matrix matrix = new Matrix();
                    // Example: a 32x24 source into a 48x48 icon is scaled by min(1.5, 2) = 1.5 to
                    // 48x36 and centered 6 pixels down.
                    final RectF src = new RectF(0, 0, sourceWidth, sourceHeight);
                    final RectF dst = new RectF(0, 0, width, height);
                    matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                    canvas.setMatrix(matrix);
                }
                sOldBounds.set(icon.getBounds());
                // The matrix already takes the intrinsic size onto the icon.
                icon.setBounds(0, 0, sourceWidth, sourceHeight);
                icon.draw(canvas);
                icon.setBounds(sOldBounds);

                canvas.setBitmap(null);
                if (forceScale) {
                    canvas.setMatrix(sOldMatrix);
                }
            } else {
                bitmap = createIconBitmap(icon, context);
            }
            return bitmap;
        }
    }
	
    /**
     * Each child fades in over 300 ms. A 0.5 delay starts each child half an animation later than
     * the one before, which is 150 ms.
     */
    public static LayoutAnimationController getListViewAnim() {

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		return new LayoutAnimationController(set, 0.5f);
	}
    
    public static boolean isMonkeyRunning() {
    	// True while the platform's UI exerciser (monkey) is driving the device.
    	return ActivityManager.isUserAMonkey();
    }
    
    /** 
     * Clears the default home setting by briefly enabling the
     * LauncherMummy component and disabling it again.
     */ 
    public static void cleanDefaultHome(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName mummyComponent = new ComponentName(
				context.getPackageName(), "com.ixtanex.uhome.LauncherMummy");
		// DONT_KILL_APP keeps this process running through both component changes.
		pm.setComponentEnabledSetting(mummyComponent,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		// The resolved result is not used; the query runs only in the window while the component
		// is enabled.
		pm.resolveActivity(getHomeChooseIntent(),
				PackageManager.MATCH_DEFAULT_ONLY);
		pm.setComponentEnabledSetting(mummyComponent,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
    
    private static Intent getHomeChooseIntent() {
		// An ACTION_MAIN intent with the HOME and DEFAULT categories, the one the system resolves
		// when it looks for a home screen.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
    
    /**
     * create rounded rectangle image
     * 
     * @param context
     * @param source
     * @return
     */
	public static Bitmap createRoundedRectImage(Context context, Drawable source) {
		// The blue rounded rectangle acts only as a mask. The layer is composited with SRC_IN,
		// which keeps the source's color and multiplies its alpha by the rectangle's, so no blue
		// remains and corners outside the curve become transparent.
		int mIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
		Bitmap output = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		float outRadius = sOutRadiusRat;
		RectF outRect = new RectF(0, 0, mIconSize, mIconSize);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff0000ff);
		canvas.drawRoundRect(outRect, outRadius, outRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is stretched to fill the whole square, whatever its own aspect ratio.
		source.setBounds(0, 0, mIconSize, mIconSize);
		canvas.saveLayer(outRect, paint, Canvas.ALL_SAVE_FLAG);// layer composited with PorterDuff.Mode.SRC_IN
		source.draw(canvas);
		canvas.restore();
		return output;
	}

	/**
	 * Maps the five listed densityDpi values to resource-qualifier names; any other value, for
	 * example 213 or 640, gives an empty string.
	 */
	public static String getDpiName(int density) {
		String dpiName = "";
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:// 120
			dpiName = "ldpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:// 160
			dpiName = "mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:// 240
			dpiName = "hdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH: // 320
			dpiName = "xhdpi";
			break;
		case DisplayMetrics.DENSITY_XXHIGH: // 480
			dpiName = "xxhdpi";
			break;
		}
		return dpiName;
	}
	
	public static Drawable bitmapToDrawable(Context context,Bitmap bitmap){
		// Passing Resources lets the drawable take the display density from them when it scales
		// the bitmap.
		return new BitmapDrawable(context.getResources(),bitmap);
	}
	
	public static void applyThemeIcon(Context context,ShortcutInfo s,String themeName){
		
		// The shortcut's icon is replaced only when the theme map has an entry for its package
		// whose value is exactly the package name plus ".png". A null map, a null or empty package
		// name, or any other value leaves the icon unchanged.
		HashMap<String, String> map = ThemeUtil.getIconFileName(themeName);
		if(map != null){
			String packagename = ThemeUtil.getShortcutInfoPackageName(s.intent.toString());
			if(packagename != null && packagename.length() != 0){
				if((packagename + ".png").equals(map.get(packagename))){
					Bitmap bitmap = ThemeUtil.getIconBitmap(themeName,map.get(packagename));
					s.setIcon(bitmap);
				}
			}
		}
	} 
	
	/**
     * 在应用目录下创建 .nomedia, 使媒体扫描不扫描该路径
     * @throws IOException
     */
    public static void createLauncherAppDirectory() throws IOException {
    	// mkdirs makes each missing part of this path under the external storage root, including
    	// the final .nomedia element; nothing is done when the path already exists.
    	File file = new File(Environment.getExternalStorageDirectory() + "/.Uhome" + File.separator + ".nomedia");
    	if(!file.exists()) {
    		file.mkdirs();
    	}
    }
    
    /**
     * *.zip解压解压缩
     * @param zipfile
     * @param descDir
     * @return false when the archive could not be read or an entry not written
     */
    public static boolean unZip(String zipfile, String descDir) {
		// Makes sure descDir ends with a separator, so entry names added to it resolve inside that
		// directory.
		if(!descDir.endsWith("//"))  descDir += "//";
		byte[] buffer = new byte[1024];
		ZipFile zf = null;
		OutputStream out = null;
		InputStream is = null;
		try {
			zf = new ZipFile(new File(zipfile));
			// Entries must stay inside the destination directory.
			String destRoot = new File(descDir).getCanonicalPath() + File.separator;
			for(Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry)entries.nextElement());
				File loadfile = new File(descDir + entry.getName());
				// An entry whose resolved path leaves destRoot, for example one named ../x, is
				// skipped without error and does not make the method return false.
				if(!loadfile.getCanonicalPath().startsWith(destRoot)) {
					continue;
				}
				if(entry.isDirectory()) {
					loadfile.mkdirs();
				} else {
					// Parent directories are made when needed, since an archive need not list
					// directory entries before the files in them.
					if(!loadfile.getParentFile().exists())
						loadfile.getParentFile().mkdirs();
					// FileOutputStream truncates an existing file, so each file entry replaces
					// whatever file already had that path.
					out = new FileOutputStream(loadfile);
					is = zf.getInputStream(entry);      
					int readLength;
					// Copies up to 1024 bytes per read into the new file until the entry's stream
					// has no more bytes.
					while((readLength = is.read(buffer)) > 0) {
						out.write(buffer, 0, readLength);
					}
					// Each entry's streams are closed as soon as it is copied; the finally block
					// closes whichever are still set if an exception stops the loop early.
					is.close();
					out.close();
				}
			}
			zf.close();
			Log.d(TAG, "Unzip file sccessful.");
			return true;
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if(is != null) is.close();
				if(out != null) out.close();
				if(zf != null) zf.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    
	public static String getPhoneIMEI(Context context) {
	
	    // getDeviceId needs the READ_PHONE_STATE permission, and the value returned is exactly
	    // what the platform reports.
	    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    return telephonyManager.getDeviceId();
    }
}
