/*
 * Checks that two web items on the bar open their pages in the launcher's full-screen layout. The
 * test puts both items first in the saved order and builds the launcher. It then taps each one and
 * checks the page's parent, the layout's width, the last address loaded and the JavaScript
 * setting, and closes the page with back. Both items share one layout object, so the second round
 * also shows that closing the first left the layout empty.
 */
package com.ixtanex.uhome.barui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.layout.userlayout.game.GameBubble;
import com.ixtanex.uhome.barui.layout.userlayout.selfie_wall.SelfieWall;
import com.ixtanex.uhome.preference.PreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebOrWgtFullScreenLayoutTest {
    private static final String GAME = "com.ixtanex.game.aixiaochu";
    private static final String SELFIE_WALL = "com.ixtanex.picture.zipai";

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Taps the item and checks that its page shows full screen, then closes it. */
    private static void openAndClose(BarScreen screen, String name, BaseWebView page, String url) {
        // The launcher keeps one full-screen layout, and each item's own web view is moved into it
        // on tap.
        WebOrWgtFullScreenLayout layout = screen.launcher.getWebOrWgtFullScreenLayout();
        screen.tap(screen.center(name));
        assertTrue(name, layout.isOpen());
        assertSame(layout, page.getParent());
        // Exactly one child, so on the second item the first item's page was removed when it
        // closed.
        assertEquals(1, layout.getChildCount());
        assertEquals(Launcher.getScreenWidth(), layout.getWidth());
        // Robolectric's WebView shadow records the address passed to loadUrl without loading it,
        // so this checks what was asked for.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // Back closes the layout, and settle idles the looper long enough for the close to finish
        // before isOpen is read.
        screen.launcher.onBackPressed();
        BarScreen.settle();
        assertFalse(layout.isOpen());
    }

    @Test
    public void theBubbleGameAndTheSelfieWallOpenTheirWebPagesFullScreen() {
        // The two web items first, where the bar shows them.
        PreferencesProvider.Interface.BarUiItem.saveBarItemOrder(mContext, "bar_item_Order",
                GAME + "," + SELFIE_WALL + ",weather,camera,note,dialer,recentapp,flashlight");
        BarScreen screen = new BarScreen();
        openAndClose(screen, GAME, ((GameBubble) screen.item(GAME)).getWebView(),
                "http://games.example/bubble");
        openAndClose(screen, SELFIE_WALL, ((SelfieWall) screen.item(SELFIE_WALL)).getWebView(),
                "http://photowall.example/selfie/wall");
    }
}
