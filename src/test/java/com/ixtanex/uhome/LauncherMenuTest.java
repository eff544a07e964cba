/*
 * Robolectric checks of the launcher menu, opened with the Menu key or a long press, and of the
 * search bar. The static helpers here are also used by AddItemsPanelTest: startOnHomeScreens
 * swipes the bar away, idle runs the main Looper, and choose opens the menu and taps one entry.
 * Each test acts, runs the Looper, and then checks the views or the intents that were started.
 */
package com.ixtanex.uhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.preference.Preferences;
import com.ixtanex.uhome.preference.PreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher menu and the search bar. */
@RunWith(RobolectricTestRunner.class)
public class LauncherMenuTest {
    /** The Launcher as the start creates it, with the bar swiped away to the home screens. */
    static BarScreen startOnHomeScreens() {
        // A new BarScreen starts with the bar in view. The swipe starts from its camera item and
        // moves left by three quarters of the bar's width, which is far enough to reach the home
        // screens.
        BarScreen screen = new BarScreen();
        screen.swipe(screen.center("camera"), -screen.bar().getWidth() * 3 / 4, 0);
        idle();
        return screen;
    }

    static void idle() {
        // One second of Looper time lets posted work and short animations finish; longer work
        // would still be pending afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void pressMenuKey(Launcher launcher) {
        // The Menu key is sent as a down and then an up event, and the menu toggles on that pair.
        // A second call therefore closes an open menu.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
    }

    /** Opens the menu with the Menu key and taps the entry. */
    static void choose(Launcher launcher, int entry) {
        pressMenuKey(launcher);
        // The entry is looked up only after the key, so it must be in the menu that just opened,
        // or this call fails on null.
        launcher.findViewById(entry).performClick();
        idle();
    }

    private static Intent nextStarted(Launcher launcher) {
        // Each call takes the next started intent off the shadow's queue, so successive calls see
        // successive starts.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void theMenuKeyOpensTheMenuWhoseEntriesStartTheSettingsAndTheAppManagement() {
        Launcher launcher = startOnHomeScreens().launcher;
        pressMenuKey(launcher);
        assertTrue(launcher.findViewById(R.id.uhome_menu_desktop).isShown());
        // On the home screens the bar's entry is GONE, while the other entries show.
        assertEquals("the bar's entry waits for the bar", View.GONE,
                launcher.findViewById(R.id.uhome_menu_baredit).getVisibility());
        pressMenuKey(launcher);
        assertNull("the Menu key closes it again", launcher.findViewById(R.id.uhome_menu_desktop));

        // Tapping an entry also closes the menu, which is why the lookup after it returns null.
        choose(launcher, R.id.uhome_menu_desktop);
        assertEquals(Preferences.class.getName(), nextStarted(launcher).getComponent().getClassName());
        assertNull(launcher.findViewById(R.id.uhome_menu_desktop));
        choose(launcher, R.id.uhome_menu_appmanage);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, nextStarted(launcher).getAction());
        choose(launcher, R.id.uhome_menu_settings);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(launcher).getAction());
    }

    @Test
    public void aLongPressOnAnEmptyPartOfAScreenOpensTheMenuForTheCardsAndTheAddPanel() {
        BarScreen screen = startOnHomeScreens();
        Launcher launcher = screen.launcher;
        View workspace = launcher.getWorkspace();
        // The centre of the workspace is taken to be free of icons, so the long press lands on
        // empty space. The UP event at the same point ends the press.
        int[] empty = {BarScreen.center(workspace)[0], BarScreen.center(workspace)[1]};
        screen.longPress(empty);
        screen.touch(MotionEvent.ACTION_UP, empty[0], empty[1]);
        idle();
        assertTrue(launcher.findViewById(R.id.uhome_menu_preview).isShown());
        launcher.findViewById(R.id.uhome_menu_preview).performClick();
        idle();
        assertTrue(launcher.getWorkspace().isPreviewMode());
        assertNull(launcher.findViewById(R.id.uhome_menu_preview));
        launcher.onBackPressed();
        assertFalse(launcher.getWorkspace().isPreviewMode());

        choose(launcher, R.id.uhome_menu_edit);
        assertTrue(launcher.findViewById(R.id.items_view).isShown());
        launcher.onBackPressed();
        assertNull("Back closes the add panel", launcher.findViewById(R.id.items_view));
        assertTrue(launcher.getWorkspace().isShown());
    }

    @Test
    public void overTheBarTheMenuEditsTheBarAndThenOpensItsStore() {
        // No swipe is made here, so the menu opens over the bar. There the home screens' edit
        // entry is disabled and the bar's entry is offered instead.
        BarScreen screen = new BarScreen();
        Launcher launcher = screen.launcher;
        pressMenuKey(launcher);
        assertFalse("the home screens' entries wait for the home screens",
                launcher.findViewById(R.id.uhome_menu_edit).isEnabled());
        assertEquals(launcher.getString(R.string.menu_title_baredit),
                ((TextView) launcher.findViewById(R.id.uhome_menu_baredit_text)).getText().toString());
        launcher.findViewById(R.id.uhome_menu_baredit).performClick();
        idle();
        assertFalse(Utils.getIsLockListView());
        assertEquals(View.VISIBLE, screen.addButton().getVisibility());

        // After the first tap the same entry is relabelled from "edit bar" to "add", and a second
        // tap opens the view for adding bar items.
        pressMenuKey(launcher);
        assertEquals(launcher.getString(R.string.menu_title_baradd),
                ((TextView) launcher.findViewById(R.id.uhome_menu_baredit_text)).getText().toString());
        launcher.findViewById(R.id.uhome_menu_baredit).performClick();
        idle();
        assertEquals(View.VISIBLE, launcher.getAddBarItemView().getVisibility());
    }

    @Test
    public void theSearchBarOpensTheAppSearchAndShowsAsTheSettingsSay() {
        BarScreen screen = new BarScreen();
        View searchBar = screen.launcher.findViewById(R.id.qsb_search_bar);
        // The search bar is not shown while the bar is in view and appears once the swipe moves to
        // the home screens.
        assertFalse("not over the bar", searchBar.isShown());
        screen.swipe(screen.center("camera"), -screen.bar().getWidth() * 3 / 4, 0);
        assertTrue(searchBar.isShown());
        searchBar.performClick();
        assertEquals(USearchApp.class.getName(),
                nextStarted(screen.launcher).getComponent().getClassName());

        // The search flag is written straight into the launcher's preferences, and a new launcher
        // reads it at startup. With the flag false the search bar is GONE and the workspace moves
        // up to top 0.
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesProvider.PREFERENCES_KEY,
                Context.MODE_PRIVATE).edit().putBoolean("ui_homescreen_general_search_default", false).commit();
        Launcher launcher = startOnHomeScreens().launcher;
        assertEquals(View.GONE, launcher.findViewById(R.id.qsb_search_bar).getVisibility());
        assertEquals("the screens take its place", 0, launcher.getWorkspace().getTop());
    }
}
