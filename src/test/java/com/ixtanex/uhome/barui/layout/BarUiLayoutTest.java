/*
 * Drives the launcher's bar of items end to end under Robolectric through BarScreen, which builds
 * the launcher and sends it taps, swipes, long presses and drags. The tests check where the item
 * order comes from: the bar.db seed rows, an upgraded bar.db, or the comma-joined "bar_item_Order"
 * preference. They also check how horizontal swipes move between the bar, the home screens and an
 * item's page, and how a long press starts editing that Back or screen-off ends. Delete badges are
 * tested down to a floor of four items, as is the side-by-side layout of a large landscape screen.
 * Assertions read shared state directly: the preferences file, bar.db and static fields of
 * UninstallView and Utils.
 */
package com.ixtanex.uhome.barui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.UAppScreenNumView;
import com.ixtanex.uhome.Workspace;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.barui.common.UninstallView;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.userlayout.weather.WeatherView;
import com.ixtanex.uhome.preference.PreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarUiLayoutTest {
    /**
     * The names in the order a fresh bar.db lists them; the first test expects the bar, and the
     * upgraded bar.db, in exactly this order, so changing the seed rows means changing this list.
     */
    private static final List<String> SEEDED = Arrays.asList("weather", "camera", "note", "dialer",
            "recentapp", "flashlight", "com.ixtanex.picture.zipai", "com.ixtanex.game.aixiaochu");

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Reads back the order the bar saves, from the same file and key that the first test writes
     * through PreferencesProvider; an empty string means nothing was saved.
     */
    private String savedOrder() {
        return mContext.getSharedPreferences("com.ixtanex.uhome_preferences", Context.MODE_PRIVATE)
                .getString("bar_item_Order", "");
    }

    @Test
    public void theBarShowsTheSeededItemsInBarDbOrderOrInTheSavedOrder() {
        BarScreen screen = new BarScreen();
        assertEquals(View.VISIBLE, screen.bar().getVisibility());
        assertEquals(SEEDED, screen.names());
        assertTrue(screen.item("weather").isShown());
        assertTrue(screen.item("dialer").isShown());
        // Outside editing, the delete badges are hidden.
        assertEquals(View.INVISIBLE, UninstallView.delIcon.get(3).getVisibility());

        // bar.db of an older version, its rows as onCreate left them: the upgrade keeps each once.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(
                mContext.getDatabasePath("bar.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Lowering the stored version makes the next BarScreen find bar.db at version 1 with its
        // rows already in place; the handle is closed first so the launcher can reopen the file.
        old.setVersion(1);
        old.close();
        assertEquals(SEEDED, new BarScreen().names());

        List<String> order = Arrays.asList("note", "dialer", "weather", "camera",
                "com.ixtanex.game.aixiaochu", "recentapp", "flashlight", "com.ixtanex.picture.zipai");
        // A saved order takes precedence over the database order; it is stored as names joined by
        // commas, the format savedOrder reads back.
        PreferencesProvider.Interface.BarUiItem.saveBarItemOrder(mContext, "bar_item_Order",
                String.join(",", order));
        // The order is read when the bar is built, so a new BarScreen is needed to see it.
        screen = new BarScreen();
        assertEquals(order, screen.names());
        assertTrue(screen.item("note").isShown());
    }

    @Test
    public void swipingTheBarLeftShowsTheWorkspaceAndSwipingRightThereBringsItBack() {
        PreferencesProvider.Interface.Homescreen.setNumberHomescreens(mContext, 3);
        BarScreen screen = new BarScreen();
        Workspace workspace = screen.launcher.getWorkspace();
        UAppScreenNumView dots = screen.launcher.findViewById(R.id.paged_view_indicator);
        int width = screen.bar().getWidth();
        // Four dots: the three home screens set above and one more that goes away once the bar is
        // hidden, when the count drops to 3.
        assertEquals(4, dots.getChildCount());

        // A left swipe of three quarters of the width, well past the eighth-width limit, hides the
        // bar: it ends GONE and scrolled by exactly its width, and the workspace shows its first
        // screen with mAutoAddedStart cleared.
        screen.swipe(screen.center("camera"), -width * 3 / 4, 0);
        assertEquals(View.GONE, screen.bar().getVisibility());
        assertEquals(width, screen.bar().getScrollX());
        assertFalse(workspace.mAutoAddedStart);
        assertEquals(0, workspace.getScrollX());
        assertEquals(3, dots.getChildCount());

        // A right swipe of half the width, started a quarter of the way in on the workspace,
        // brings the bar back at scroll 0 and sets mAutoAddedStart again; the workspace keeps 3
        // screens, so no screen was added for the bar.
        screen.swipe(new int[] {width / 4, workspace.getHeight() / 2}, width / 2, 0);
        assertEquals(View.VISIBLE, screen.bar().getVisibility());
        assertEquals(0, screen.bar().getScrollX());
        assertTrue(workspace.mAutoAddedStart);
        assertEquals(3, workspace.getScreenCount());
        assertEquals(4, dots.getChildCount());
    }

    @Test
    public void anItemsPageOpensOnATapOrARightSwipeAndClosesOnBackOrALeftSwipe() {
        BarScreen screen = new BarScreen();
        int width = screen.bar().getWidth();
        FullScreenView notes = screen.launcher.getNoteFullScreenView();
        assertFalse(notes.isOpen());

        // A tap opens the item's page fully (scroll 0) and raises the static
        // Utils.isFullScreenViewShow flag, which Back then clears.
        screen.tap(screen.center("note"));
        assertTrue(notes.isOpen());
        assertEquals(0, notes.getScrollX());
        assertTrue(Utils.isFullScreenViewShow);
        screen.launcher.onBackPressed();
        BarScreen.settle();
        assertFalse(notes.isOpen());
        assertFalse(Utils.isFullScreenViewShow);

        FullScreenView calls = screen.launcher.getCallLogFullScreenView();
        // On an item, a right swipe of half the width opens its page instead of moving the bar.
        screen.swipe(screen.center("dialer"), width / 2, 0);
        assertTrue(calls.isOpen());
        assertEquals(0, calls.getScrollX());
        // With the page open, a left swipe from three quarters across closes the page and leaves
        // the bar visible rather than hiding it.
        screen.swipe(new int[] {width * 3 / 4, screen.bar().getHeight() / 2}, -width / 2, 0);
        assertFalse(calls.isOpen());
        assertEquals(View.VISIBLE, screen.bar().getVisibility());
    }

    @Test
    public void aLongPressEditsTheBarADragReordersItAndBackOrScreenOffEndsTheEditing() {
        BarScreen screen = new BarScreen();
        int[] weather = screen.center("weather");
        int[] note = screen.center("note");

        // The long press starts editing: the list unlocks (getIsLockListView false), the badges
        // show and the add button appears.
        screen.longPress(weather);
        assertFalse(Utils.getIsLockListView());
        assertEquals(View.VISIBLE, UninstallView.delIcon.get(1).getVisibility());
        assertEquals(View.VISIBLE, screen.addButton().getVisibility());
        // Drags weather down to note's row and lets go there. Trace: [weather, camera, note, ...]
        // becomes [camera, note, weather, ...]; weather takes the slot it was dropped on, and the
        // two above it move up one.
        screen.drag(weather, 0, note[1] - weather[1]);
        screen.touch(MotionEvent.ACTION_UP, note[0], note[1]);
        BarScreen.settle();
        List<String> moved = Arrays.asList("camera", "note", "weather", "dialer", "recentapp",
                "flashlight", "com.ixtanex.picture.zipai", "com.ixtanex.game.aixiaochu");
        assertEquals(moved, screen.names());
        assertEquals(String.join(",", moved), savedOrder());

        // The add button opens the store pane; the first Back only closes the pane.
        screen.addButton().performClick();
        BarScreen.settle();
        assertEquals(View.VISIBLE, screen.launcher.getAddBarItemView().getVisibility());
        // The first Back hides the store pane but leaves the list unlocked, so editing goes on.
        screen.launcher.onBackPressed();
        BarScreen.settle();
        assertEquals(View.GONE, screen.launcher.getAddBarItemView().getVisibility());
        assertFalse(Utils.getIsLockListView());
        // The second Back ends editing: the list locks, the badge hides and the add button goes.
        screen.launcher.onBackPressed();
        BarScreen.settle();
        assertTrue(Utils.getIsLockListView());
        assertEquals(View.INVISIBLE, UninstallView.delIcon.get(1).getVisibility());
        assertEquals(View.GONE, screen.addButton().getVisibility());

        // Camera is now first, so lifting at weather's old point lifts on camera's own row:
        // nothing moves, and editing stays on.
        screen.longPress(screen.center("camera"));
        screen.touch(MotionEvent.ACTION_UP, weather[0], weather[1]);
        assertFalse(Utils.getIsLockListView());
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        BarScreen.settle();
        assertTrue(Utils.getIsLockListView());
        assertEquals(View.INVISIBLE, UninstallView.delIcon.get(2).getVisibility());
        assertEquals(View.GONE, screen.addButton().getVisibility());
    }

    @Test
    public void aConfirmedBadgeRemovesTheItemDownToFourItems() {
        BarScreen screen = new BarScreen();
        screen.longPress(screen.center("weather"));
        screen.touch(MotionEvent.ACTION_UP, 0, 0);
        BarListItemDatabase db = screen.app.getBarListItemDatabase();

        // remove(3) takes out note, third in the seeded order. This built-in item keeps its bar.db
        // row with install flag 2, the saved order drops it, and the toast joins its label and the
        // deleted text.
        BarScreen.remove(3);
        assertFalse(screen.names().contains("note"));
        assertEquals(2, db.getInstallFlagFromName("note"));
        assertEquals(String.join(",", screen.names()), savedOrder());
        assertEquals(getString(R.string.note) + getString(R.string.deleted),
                ShadowToast.getTextOfLatestToast());

        // Removing the eighth, package-named item deletes its bar.db row outright instead of
        // flagging it; the query needs the database opened around it and the cursor closed before
        // close().
        BarScreen.remove(8);
        db.open();
        Cursor row = db.getRecordFromPkgName("com.ixtanex.game.aixiaochu");
        assertEquals(0, row.getCount());
        row.close();
        db.close();

        BarScreen.remove(6);
        BarScreen.remove(7);
        assertEquals(4, screen.adapter().getCount());
        // Clears dialogs left by the earlier removals, so that getLatestAlertDialog reflects this
        // tap alone.
        ShadowAlertDialog.reset();
        // At four items a badge tap asks for no confirmation: once the looper has run the click's
        // posted work, the don't-delete toast shows and the count stays four.
        UninstallView.delIcon.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(getString(R.string.don_not_delete_bar), ShadowToast.getTextOfLatestToast());
        assertEquals(4, screen.adapter().getCount());
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onALargeScreenInLandscapeTheTouchedItemShowsBesideTheList() {
        BarScreen screen = new BarScreen();
        LargeScreenBarUiLayout large = screen.app.getLargeScreenBarUiLayout();
        // The list and the large layout each take half the screen width; the layout's center minus
        // its half width is its left edge, which equals half, so it sits right of the list.
        int half = Launcher.getScreenWidth() / 2;
        assertEquals(half, screen.list().getWidth());
        assertEquals(half, large.getWidth());
        assertEquals(half, BarScreen.center(large)[0] - large.getWidth() / 2);

        // On this layout the note page opens inside the large layout, beside the list, rather than
        // over the screen.
        screen.tap(screen.center("note"));
        FullScreenView notes = screen.launcher.getNoteFullScreenView();
        assertSame(large, notes.getParent());
        assertTrue(notes.isOpen());
        assertTrue(notes.isShown());

        // Tapping weather opens the web layout that holds the weather item's WebView and closes
        // the note page, so one page shows beside the list at a time.
        screen.tap(screen.center("weather"));
        FullScreenView web = screen.launcher.getWebOrWgtFullScreenLayout();
        assertTrue(web.isOpen());
        assertSame(((WeatherView) screen.item("weather")).getWebView().getParent(), web);
        assertFalse(notes.isOpen());
    }
}
