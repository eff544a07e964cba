/*
 * One Robolectric check of the preference that hides the bar: the launcher starts with the bar
 * gone and no bar dot among the page indicators. A swipe to the right then still cannot pull the
 * bar out. After the preference is cleared, while the same launcher keeps running, the same swipe
 * brings the bar back at scroll 0.
 */
package com.ixtanex.uhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.preference.Preferences;
import com.ixtanex.uhome.preference.PreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher as the settings shape it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherSettingsTest {
    @Test
    public void aHiddenBarStartsAwayAndCanBePulledOutOnlyOnceShownAgain() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                PreferencesProvider.PREFERENCES_KEY, Context.MODE_PRIVATE);
        // The preference is committed before BarScreen creates the launcher, so the launcher reads
        // it at startup.
        prefs.edit().putBoolean(Preferences.PRE_SHOW_OR_HIDDEN_BAR_LIST, true).commit();
        BarScreen screen = new BarScreen();
        Workspace workspace = screen.launcher.getWorkspace();
        int width = workspace.getWidth();
        // The point is a quarter of the width across and half the height down on the first screen.
        // A swipe to the right of half the width from there is the gesture that would reveal the
        // bar.
        int[] firstScreen = {width / 4, workspace.getHeight() / 2};
        assertEquals(View.GONE, screen.bar().getVisibility());
        assertFalse(workspace.mAutoAddedStart);
        // The dots have no bar dot.
        assertEquals(workspace.getScreenCount(), ((UAppScreenNumView) screen.launcher
                .findViewById(R.id.paged_view_indicator)).getChildCount());

        screen.swipe(firstScreen, width / 2, 0);
        assertEquals(View.GONE, screen.bar().getVisibility());

        // The same running launcher is expected to read the new value at the next swipe, with no
        // restart.
        prefs.edit().putBoolean(Preferences.PRE_SHOW_OR_HIDDEN_BAR_LIST, false).commit();
        screen.swipe(firstScreen, width / 2, 0);
        assertEquals(View.VISIBLE, screen.bar().getVisibility());
        assertEquals(0, screen.bar().getScrollX());
    }
}
