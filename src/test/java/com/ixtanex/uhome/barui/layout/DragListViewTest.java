/*
 * Checks how the bar's list turns touches into taps and swipes. A tap opens the page of the row
 * under the finger even when raw screen coordinates are offset from the list's. Swipes shorter
 * than an eighth of the width snap back in either direction, and the bar's order and removals
 * survive building a new launcher.
 */
package com.ixtanex.uhome.barui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.common.FullScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {

    @Test
    public void aTapOpensThePageOfTheRowUnderTheFingerWhereverTheListSitsOnTheScreen() {
        BarScreen screen = new BarScreen();
        View note = screen.item("note");
        int[] list = new int[2];
        screen.list().getLocationOnScreen(list);
        int[] center = BarScreen.center(note);
        // On a phone the window sits below the status bar: the screen coordinates of a touch
        // are the list's own plus that height.
        int below = note.getHeight();
        // The point is given in list coordinates; tapOnList supplies the raw offset.
        tapOnList(screen.list(), center[0] - list[0], center[1] - list[1], below);

        assertTrue(screen.launcher.getNoteFullScreenView().isOpen());
        assertFalse(screen.launcher.getCallLogFullScreenView().isOpen());
    }

    /**
     * Sends one DOWN and one UP, sharing a down time, straight to the list. Each event is made at
     * y + below and then shifted back, so getY is list-relative while getRawY is larger by below,
     * as in a window under a status bar.
     */
    private static void tapOnList(View list, int x, int y, int below) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent ev = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y + below, 0);
            ev.offsetLocation(0, -below);
            list.dispatchTouchEvent(ev);
            ev.recycle();
        }
        BarScreen.settle();
    }

    @Test
    public void aSwipeLetGoWithinAnEighthOfTheWidthGoesBack() {
        BarScreen screen = new BarScreen();
        // Just under an eighth of the width: for a width of 480 the limit is 60 and short_ is 56.
        int short_ = screen.bar().getWidth() / 8 - 4;
        FullScreenView calls = screen.launcher.getCallLogFullScreenView();

        // Too short to open the call log going right, or to hide the bar going left.
        screen.swipe(screen.center("dialer"), short_, 0);
        assertFalse(calls.isOpen());
        screen.swipe(screen.center("camera"), -short_, 0);
        assertEquals(View.VISIBLE, screen.bar().getVisibility());
        assertEquals(0, screen.bar().getScrollX());

        // Pulled back out from the home screens: a short pull goes back, a long one comes out.
        int width = screen.bar().getWidth();
        int[] home = {width / 8, screen.bar().getHeight() / 2};
        screen.swipe(screen.center("camera"), -width * 3 / 4, 0);
        // From the home screens a short right pull leaves the bar hidden; width - short_ passes
        // the limit and brings the bar back at scroll 0.
        screen.swipe(home, short_, 0);
        assertEquals(View.GONE, screen.bar().getVisibility());
        screen.swipe(home, width - short_, 0);
        assertEquals(View.VISIBLE, screen.bar().getVisibility());
        assertEquals(0, screen.bar().getScrollX());

        // A finger that hardly moves taps.
        screen.swipe(screen.center("dialer"), 4, 0);
        assertTrue(calls.isOpen());
    }

    @Test
    public void theBarComesBackAfterARestartAsItWasLeft() {
        BarScreen screen = new BarScreen();
        int[] weather = screen.center("weather");
        screen.longPress(weather);
        screen.drag(weather, 0, screen.center("dialer")[1] - weather[1]);
        screen.touch(MotionEvent.ACTION_UP, 0, 0);
        // Dropped on dialer's row, weather takes index 3: [camera, note, dialer, weather, ...];
        // remove(2) then takes out note, leaving seven items with weather at index 2.
        BarScreen.remove(2);
        List<String> left = screen.names();
        assertEquals(7, left.size());
        assertEquals("weather", left.get(2));

        // A fresh BarScreen reads the same names, so both the move and the removal were stored.
        assertEquals(left, new BarScreen().names());
    }
}
