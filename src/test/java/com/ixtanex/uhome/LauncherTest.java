/*
 * Robolectric checks of the workspace pages and of UAppScreenNumView, the row of page dots. When
 * the bar is out it adds a dot of its own ahead of the page dots. setUp sets three home screens,
 * and the tests start the launcher, swipe or tap a dot, and then compare the current page, the dot
 * index and the number of dots. The local swipe helper sends a full touch sequence to one view and
 * runs the Looper afterwards.
 */
package com.ixtanex.uhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.preference.PreferencesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Three screens give the counts used below: 3 pages, and 4 dots when the bar's dot is
        // added.
        PreferencesProvider.Interface.Homescreen.setNumberHomescreens(mContext, 3);
    }

    private Launcher start() {
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    @Test
    public void startShowsTheScreensAndTheirDots() {
        Launcher launcher = start();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        UAppScreenNumView dots = launcher.findViewById(R.id.paged_view_indicator);
        assertEquals(3, workspace.getScreenCount());
        // The bar is out at the start: its dot comes first.
        assertEquals(4, dots.getChildCount());
        // Dot 0 is current, which is the bar's dot, because the launcher starts with the bar out.
        assertEquals(0, dots.mCurrentNum);

        // A second start finds the databases already there.
        ActivityController<Launcher> again = Robolectric.buildActivity(Launcher.class).setup();
        assertEquals(3, ((Workspace) again.get().findViewById(R.id.workspace)).getScreenCount());
    }

    @Test
    public void swipingAndTappingADotMoveTheCurrentDot() {
        BarScreen bar = new BarScreen();
        // The bar is swiped away first, so the page and dot indexes that follow both count from
        // the first home screen.
        bar.swipe(bar.center("camera"), -bar.bar().getWidth() * 3 / 4, 0);
        Launcher launcher = bar.launcher;
        Workspace workspace = launcher.findViewById(R.id.workspace);
        UAppScreenNumView dots = launcher.findViewById(R.id.paged_view_indicator);
        int width = workspace.getWidth();

        // The drag goes from three quarters to one quarter of the width, which is half a page to
        // the left, enough to settle on screen 1.
        swipe(workspace, width * 3 / 4, width / 4);
        assertEquals(1, workspace.getCurrentScreen());
        assertEquals(1, dots.mCurrentNum);

        dots.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, workspace.getCurrentScreen());
        assertEquals(2, dots.mCurrentNum);
        // Screen 2 lies two page widths from the origin, so the scroll is 2 × width.
        assertEquals(2 * width, workspace.getScrollX());
    }

    @Test
    public void dotsWithTheBarDotSurviveRemovingTheCurrentLastScreen() {
        // A launcher is started before the standalone dot view is built; the dot view is then
        // tested on its own.
        start();
        UAppScreenNumView dots = new UAppScreenNumView(mContext, null, 0);
        // The child count is the screen count plus the bar's dot: 3 + 1 = 4, and after
        // updateScreen with 2 screens, 2 + 1 = 3, with index 1 as the current dot.
        dots.initScreen(3, 2, true);
        assertEquals(4, dots.getChildCount());

        dots.updateScreen(1, 2, true, true);
        assertEquals(3, dots.getChildCount());
        assertEquals(1, dots.mCurrentNum);
    }

    @Test
    public void dotsCrampedForManyScreensSpreadAgainForFew() {
        UAppScreenNumView dots = start().findViewById(R.id.paged_view_indicator);
        // The first dot's left margin at three screens is kept as the reference. At 30 screens the
        // margin must be smaller, and going back to 3 screens must restore the same value exactly.
        int margin = ((LinearLayout.LayoutParams) dots.getChildAt(0).getLayoutParams()).leftMargin;
        dots.updateScreen(0, 30, true, true);
        assertTrue(((LinearLayout.LayoutParams) dots.getChildAt(0).getLayoutParams()).leftMargin < margin);
        dots.updateScreen(0, 3, true, true);
        assertEquals(margin, ((LinearLayout.LayoutParams) dots.getChildAt(0).getLayoutParams()).leftMargin);
    }

    @Test
    public void aFavoritesChangeWhileTheBarIsOutKeepsTheBarsScreenAndDot() {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        UAppScreenNumView dots = launcher.findViewById(R.id.paged_view_indicator);

        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.TITLE, "Clock");
        // Inserting a favorites row through the content resolver makes the launcher react once the
        // Looper runs. The bar's dot must stay, giving one more dot than there are screens.
        mContext.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(workspace.mAutoAddedStart);
        assertEquals(workspace.getScreenCount() + 1, dots.getChildCount());
    }

    private static void swipe(android.view.View view, int fromX, int toX) {
        // The events share one down time t. Ten moves follow at 20 ms steps, each adding a tenth
        // of the distance by integer arithmetic; from 3w/4 to w/4 that is -w/20 per step. The UP
        // comes at 220 ms, and one second of Looper time lets the page settle.
        long t = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            int x = fromX + (toX - fromX) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
