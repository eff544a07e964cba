/*
 * Checks BlurGlassHelper.createBlurGlassView against a wallpaper whose left screen-width is red
 * and right screen-width is blue. The wallpaper is set through WallpaperManager under
 * WallpaperShadow, and native graphics mode lets the test read real pixels. The launcher is
 * started with a chosen number of home screens, and the glass for the shown page must carry that
 * page's slice, blurred inside the band from TOP over HEIGHT rows. The band must have a soft edge
 * and nothing above it, and with a single screen the left slice is expected.
 */
package com.ixtanex.uhome.blurglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.preference.PreferencesProvider;
import com.ixtanex.uhome.theme.WallpaperShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The blurred glass: the shown screen's slice of the wallpaper, blurred. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurGlassHelperTest {
    /**
     * The sampled rows follow from these values: the band centre is TOP + HEIGHT / 2 = 350, the
     * edge row is 300, and the row above is TOP / 2 = 150.
     */
    private static final int TOP = 300;
    private static final int HEIGHT = 100;
    private Context mContext;
    private int mWidth;

    /** A wallpaper two screens wide: red on the left, blue on the right. */
    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        // The bitmap is twice the display width, so each of two screens gets a slice one screen
        // wide.
        Bitmap wallpaper = Bitmap.createBitmap(2 * mWidth, height, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The blue rectangle covers x from mWidth to 2 × mWidth, and the left half keeps the red
        // erase colour.
        new Canvas(wallpaper).drawRect(mWidth, 0, 2 * mWidth, height, blue);
        WallpaperManager.getInstance(mContext).setBitmap(wallpaper);
    }

    private Bitmap glass(Launcher launcher) {
        // The screenshot is blank and one screen wide, so the colours the test reads come from the
        // wallpaper.
        Bitmap screenShot = Bitmap.createBitmap(mWidth, Launcher.getScreenHeight(),
                Bitmap.Config.ARGB_8888);
        return new BlurGlassHelper().createBlurGlassView(launcher, screenShot, TOP, HEIGHT);
    }

    private static Launcher start(int screens) {
        // The screen count is stored before the activity is built, so the workspace is created
        // with that many screens.
        PreferencesProvider.Interface.Homescreen.setNumberHomescreens(
                RuntimeEnvironment.getApplication(), screens);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    @Test
    public void eachScreenGetsItsSliceOfTheWallpaperBlurredInTheBand() {
        Launcher launcher = start(2);
        Bitmap first = glass(launcher);
        assertEquals(Color.RED, first.getPixel(mWidth / 2, TOP + HEIGHT / 2));
        int edge = first.getPixel(mWidth / 2, TOP);
        // An alpha strictly between 20 and 235 on the band's top row shows a blurred edge, not a
        // hard cut to 0 or 255.
        assertTrue("the band's edge is soft: " + Integer.toHexString(edge),
                Color.alpha(edge) > 20 && Color.alpha(edge) < 235);
        assertEquals("above the band: nothing", 0, Color.alpha(first.getPixel(mWidth / 2, TOP / 2)));

        // After the snap to page 1 and an idle, the same sample point must be blue, which is the
        // right slice.
        launcher.getWorkspace().snapToPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, glass(launcher).getPixel(mWidth / 2, TOP + HEIGHT / 2));
    }

    @Test
    public void aSingleScreenGetsTheLeftSliceNotTheMask() {
        Launcher launcher = start(1);
        // Confirms that the one-screen preference took effect before the slice is checked.
        assertEquals(1, launcher.getWorkspaceScreenCount());
        assertEquals(Color.RED, glass(launcher).getPixel(mWidth / 2, TOP + HEIGHT / 2));
    }
}
