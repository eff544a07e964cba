/*
 * Starts the Launcher through BarScreen with the device's system apps installed, then checks the
 * home screens against the favorites table. Rows inserted or deleted through the ContentResolver
 * show up on screen after the main looper idles. Drags are raw touch events sent to the DragLayer.
 * A shadow AppWidgetHost records freed widget ids into a static list that the widget test clears
 * first. The helpers find a view by its ItemInfo title, count favorites by a where clause and
 * collect the preview-mode cards, and idle always advances three seconds of main-looper time.
 */
package com.ixtanex.uhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHost;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtanex.uhome.preference.PreferencesProvider;

import com.ixtanex.uhome.barui.BarScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The home screens: favorites, drag to the trash, preview mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkspaceTest.RecordingAppWidgetHost.class)
public class WorkspaceTest {
    /**
     * The test application's resolver, used to change favorites while the Launcher runs and to
     * count rows afterwards.
     */
    private ContentResolver mResolver;

    /** Records the widget ids that the launcher frees. */
    @Implements(AppWidgetHost.class)
    public static class RecordingAppWidgetHost extends ShadowAppWidgetHost {
        /**
         * It is static, so it outlives any one shadow instance and must be cleared per test. It is
         * synchronized because the widget test polls it with sleeps while ids may arrive from
         * another thread.
         */
        static final List<Integer> sDeletedIds = Collections.synchronizedList(new ArrayList<Integer>());

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            // Only records the id; the host's own delete is not run.
            sDeletedIds.add(appWidgetId);
        }
    }

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Runs before every test, so the default workspace's shortcuts to system apps resolve once
        // the Launcher loads.
        StandIns.installDeviceApps();
    }

    /** Starts the Launcher and swipes the bar away, as a user reaches the home screens. */
    private static Launcher start() {
        BarScreen screen = new BarScreen();
        // The swipe starts at the camera item's centre and moves left three quarters of the bar's
        // width; for a bar 720 px wide, that is 540 px.
        screen.swipe(screen.center("camera"), -screen.bar().getWidth() * 3 / 4, 0);
        idle();
        return screen.launcher;
    }

    private static void idle() {
        // Three seconds of virtual time on the main looper gives the load, reloads and drag
        // animations time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The view on the home screens whose item has this title, or null. */
    public static View itemView(Launcher launcher, String title) {
        Workspace workspace = launcher.getWorkspace();
        for (int s = 0; s < workspace.getScreenCount(); s++) {
            ViewGroup screen = workspace.getScreen(s);
            for (int i = 0; i < screen.getChildCount(); i++) {
                // Every child is cast to ItemInfo, so a child tagged otherwise would throw.
                // String.valueOf turns a null title into "null", so it never matches a real title.
                ItemInfo item = (ItemInfo) screen.getChildAt(i).getTag();
                if (title.equals(String.valueOf(item.title))) {
                    return screen.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static void touch(View view, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and x and y are relative to the view that
        // receives the event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Long-presses the view, moves it onto the trash and lets go, as a finger would. */
    private static void dragToTrash(Launcher launcher, View view) {
        DragLayer layer = launcher.getDragLayer();
        Rect r = new Rect();
        layer.getViewRectRelativeToSelf(view, r);
        // The press lands at the view's centre in DragLayer coordinates, and the idle after it
        // lets the long press start the drag.
        touch(layer, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        idle();
        View trash = launcher.findViewById(R.id.delete_target_text);
        assertTrue("the trash shows during the drag", trash.isShown());
        layer.getViewRectRelativeToSelf(trash, r);
        // The first move lands one pixel below the trash's centre, so the drag moves onto the
        // trash before the release.
        touch(layer, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() + 1);
        touch(layer, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY());
        touch(layer, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        idle();
    }

    private String trashText(Launcher launcher) {
        return ((TextView) launcher.findViewById(R.id.delete_target_text)).getText().toString();
    }

    private int rows(String where) {
        // try-with-resources closes the cursor, and a null where clause counts every favorite.
        try (Cursor c = mResolver.query(LauncherSettings.Favorites.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Puts a launchable app at cell (x, 1), one cell in size, and returns the new row's id, read
     * from the last segment of the inserted URI.
     */
    private long insertApp(String packageName, String className, int screen, int x) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        values.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
        values.put(LauncherSettings.Favorites.INTENT, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(packageName, className).toUri(0));
        values.put(LauncherSettings.Favorites.SCREEN, screen);
        values.put(LauncherSettings.Favorites.CELLX, x);
        values.put(LauncherSettings.Favorites.CELLY, 1);
        values.put(LauncherSettings.Favorites.SPANX, 1);
        values.put(LauncherSettings.Favorites.SPANY, 1);
        return Long.parseLong(mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, values)
                .getLastPathSegment());
    }

    @Test
    public void defaultWorkspaceShowsTapLaunchesFolderOpensChangeReloads() {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        UAppScreenNumView dots = launcher.findViewById(R.id.paged_view_indicator);
        // The default workspace has two screens and two indicator dots.
        assertEquals(2, workspace.getScreenCount());
        assertEquals(2, dots.getChildCount());
        assertEquals("with the smart-app widget", 8, workspace.getScreen(0).getChildCount());
        assertNotNull(itemView(launcher, "Gallery"));
        assertEquals("Themes", ((TextView) itemView(launcher, "Themes")).getText().toString());

        itemView(launcher, "Phone").performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.dialer", started.getComponent().getPackageName());

        itemView(launcher, "Tools").performClick();
        ViewGroup content = launcher.findViewById(R.id.folder_content);
        // Tools opens with three items, Calculator first; Back closes the folder and removes its
        // content view.
        assertEquals(3, content.getChildCount());
        assertEquals("Calculator", ((TextView) content.getChildAt(0)).getText().toString());
        launcher.onBackPressed();
        assertNull(launcher.findViewById(R.id.folder_content));

        StandIns.installApp("org.example.notes", "org.example.notes.Main", "Notes", 0);
        // A row for screen index 2 makes a third screen appear after the reload, adds a third dot
        // and raises the stored screen count to 3.
        insertApp("org.example.notes", "org.example.notes.Main", 2, 0);
        idle();
        assertEquals(3, workspace.getScreenCount());
        assertEquals(3, dots.getChildCount());
        assertNotNull(itemView(launcher, "Notes"));
        assertEquals(3, PreferencesProvider.Interface.Homescreen.getNumberHomescreens(launcher));
    }

    @Test
    public void homeScreenSettingsTakeEffect() {
        android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(PreferencesProvider.PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
        // The preferences are committed before start so the Launcher reads them while loading: a
        // 5|5 grid, hidden labels and no indicator.
        prefs.putString("ui_homescreen_grid", "5|5");
        prefs.putBoolean("ui_homescreen_general_hide_icon_labels", true);
        prefs.putBoolean("ui_homescreen_indicator_enable", false).commit();
        Launcher launcher = start();
        assertEquals(5, launcher.getWorkspace().getScreen(0).getCountX());
        assertEquals("", ((TextView) itemView(launcher, "Phone")).getText().toString());
        assertEquals(View.GONE, launcher.findViewById(R.id.paged_view_indicator).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draggingAShortcutToTheTrashDeletesIt() {
        ContentValues bookmark = new ContentValues();
        bookmark.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
        bookmark.put(LauncherSettings.Favorites.TITLE, "Example");
        bookmark.put(LauncherSettings.Favorites.INTENT, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://example.org/")).toUri(0));
        bookmark.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
        bookmark.put(LauncherSettings.Favorites.CELLX, 3);
        bookmark.put(LauncherSettings.Favorites.SPANX, 1);
        bookmark.put(LauncherSettings.Favorites.SPANY, 1);
        // The bitmap is 96 by 40 and red, wider than it is tall, so scaling it down whole leaves
        // transparent bands above and below.
        Bitmap wide = Bitmap.createBitmap(96, 40, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wide.compress(Bitmap.CompressFormat.PNG, 100, png);
        bookmark.put(LauncherSettings.Favorites.ICON, png.toByteArray());
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, bookmark);
        Launcher launcher = start();
        // Its own icon, wider than an icon, is scaled down whole: it spans the icon, centred.
        Bitmap icon = ((ShortcutInfo) itemView(launcher, "Example").getTag()).getIcon(null);
        // Red shows near the right edge at mid-height, and a transparent 0 near the top middle.
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() - 2, icon.getHeight() / 2));
        assertEquals(0, icon.getPixel(icon.getWidth() / 2, 2));
        dragToTrash(launcher, itemView(launcher, "Themes"));
        assertNull(itemView(launcher, "Themes"));
        // The theme shortcut's row is deleted from favorites too, and the drag bar is hidden
        // afterwards.
        assertEquals(0, rows(LauncherSettings.Favorites.INTENT + " LIKE '%ThemeActivity%'"));
        assertFalse(launcher.findViewById(R.id.drag_target_bar).isShown());
        assertNull("a theme shortcut is not uninstalled", shadowOf(launcher).getNextStartedActivity());

        // A bookmark names no component; nothing opens it here, so it is only deleted.
        dragToTrash(launcher, itemView(launcher, "Example"));
        assertNull(itemView(launcher, "Example"));
        assertEquals(0, rows(LauncherSettings.Favorites.INTENT + " LIKE '%example.org%'"));
    }

    @Test
    public void aFolderWithItemsIsRefusedOneWithOneItemIsDeleted() {
        Launcher launcher = start();
        dragToTrash(launcher, itemView(launcher, "Tools"));
        // The folder with items is refused: the trash shows the not-empty message, the folder
        // stays visible and four rows still match the clause.
        assertEquals(launcher.getString(R.string.folder_remove_msg_notnull), trashText(launcher));
        assertEquals(View.VISIBLE, itemView(launcher, "Tools").getVisibility());
        assertEquals(4, rows(LauncherSettings.Favorites.CONTAINER + "<>-100 OR "
                + LauncherSettings.Favorites.ITEM_TYPE + "=2"));

        FolderInfo tools = (FolderInfo) itemView(launcher, "Tools").getTag();
        // Deleting two of the folder's three items through the resolver leaves one, and the idle
        // lets the Launcher take in the change.
        mResolver.delete(LauncherSettings.Favorites.CONTENT_URI, LauncherSettings.Favorites._ID
                + " IN (?,?)", new String[] {String.valueOf(tools.contents.get(0).id),
                String.valueOf(tools.contents.get(1).id)});
        idle();
        // The Settings view is kept so that, after the folder is deleted, identity shows that
        // nothing was rebuilt.
        View settings = itemView(launcher, "Settings");
        dragToTrash(launcher, itemView(launcher, "Tools"));
        assertNull(itemView(launcher, "Tools"));
        assertEquals(0, rows(LauncherSettings.Favorites.CONTAINER + "<>-100 OR "
                + LauncherSettings.Favorites.ITEM_TYPE + "=2"));
        assertSame("the folder's own delete does not reload", settings, itemView(launcher, "Settings"));
        // The model's stop-reload flag is not left set after the folder's delete.
        assertFalse(LauncherModel.mStopReLoad);
    }

    @Test
    public void aWidgetDroppedOnTheTrashIsDeletedAndItsIdFreed() throws Exception {
        // Cleared first because the list is static and shared by every test in the process.
        RecordingAppWidgetHost.sDeletedIds.clear();
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET);
        values.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
        // Widget id 42 sits on screen 1, four cells wide and two high.
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, 42);
        values.put(LauncherSettings.Favorites.SCREEN, 1);
        values.put(LauncherSettings.Favorites.CELLY, 1);
        values.put(LauncherSettings.Favorites.SPANX, 4);
        values.put(LauncherSettings.Favorites.SPANY, 2);
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, values);
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        // Screen 1 is brought into view before the widget is dragged from it.
        workspace.snapToPage(1);
        idle();
        // The drag starts from the host view held by the item's info, found through its
        // LauncherAppWidgetInfo tag.
        View widget = ((LauncherAppWidgetInfo) findWidget(workspace).getTag()).hostView;

        dragToTrash(launcher, widget);
        assertNull(findWidget(workspace));
        assertEquals(0, rows(LauncherSettings.Favorites.APPWIDGET_ID + "=42"));
        // Polls up to 50 times at 20 ms each, about one second, for the freed id to arrive.
        for (int i = 0; i < 50 && RecordingAppWidgetHost.sDeletedIds.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList(42), RecordingAppWidgetHost.sDeletedIds);
    }

    private static View findWidget(Workspace workspace) {
        // Only screen 1 is searched, since the widget was inserted there.
        ViewGroup screen = workspace.getScreen(1);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getTag() instanceof LauncherAppWidgetInfo) {
                return screen.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aSystemAppIsRefusedWithItsWarningADownloadedAppIsUninstalled() {
        StandIns.installApp("org.example.notes", "org.example.notes.Main", "Notes", 0);
        // Notes is a downloaded app, with flags 0, on screen 0 at cell (3, 1).
        insertApp("org.example.notes", "org.example.notes.Main", 0, 3);
        Launcher launcher = start();

        dragToTrash(launcher, itemView(launcher, "Settings"));
        // Settings is a system app, so the trash shows the warning, nothing starts, and both its
        // view and its favorites row stay.
        assertEquals(launcher.getString(R.string.uninstall_system_app_text), trashText(launcher));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(View.VISIBLE, itemView(launcher, "Settings").getVisibility());
        assertEquals(1, rows(LauncherSettings.Favorites.INTENT + " LIKE '%com.android.settings%'"));

        dragToTrash(launcher, itemView(launcher, "Notes"));
        // A downloaded app leaves the trash text empty and starts an ACTION_DELETE for its
        // package, and its item leaves the home screen.
        assertEquals("", trashText(launcher));
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.notes", uninstall.getDataString());
        assertNull(itemView(launcher, "Notes"));
    }

    /** The cards of preview mode, the add card last. */
    private static List<View> cards(Launcher launcher) {
        List<View> cards = new ArrayList<View>();
        // The add card's grandparent holds the preview pages, and each page's children are cards,
        // collected page by page.
        ViewGroup pages = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.add_card).getParent()).getParent();
        for (int p = 0; p < pages.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pages.getChildAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                cards.add(page.getChildAt(i));
            }
        }
        return cards;
    }

    @Test
    public void previewModeAddsAScreenAndDeletesAnEmptyOneOnTheTrash() {
        Launcher launcher = start();
        UAppScreenNumView dots = launcher.findViewById(R.id.paged_view_indicator);
        launcher.showPreviews(true);
        idle();
        assertTrue(launcher.getWorkspace().isPreviewMode());
        // Two screens give three cards: one per screen plus the add card.
        assertEquals(3, cards(launcher).size());

        // Adding a screen raises the screen count, the dots and the cards by one each.
        launcher.findViewById(R.id.add_card).performClick();
        idle();
        assertEquals(3, launcher.getWorkspaceScreenCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(4, cards(launcher).size());

        // Card 2 is the new, empty screen. Dropping it on the trash deletes it, and the stored
        // screen count falls back to 2.
        dragToTrash(launcher, cards(launcher).get(2));
        assertEquals(2, launcher.getWorkspaceScreenCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(3, cards(launcher).size());
        assertEquals(2, PreferencesProvider.Interface.Homescreen.getNumberHomescreens(launcher));

        launcher.onBackPressed();
        // Back leaves preview mode, which removes the add card from the view tree.
        assertFalse(launcher.getWorkspace().isPreviewMode());
        assertNull(launcher.findViewById(R.id.add_card));
    }

    @Test
    public void inPreviewAScreenWithItemsStaysAndFavoritesReloadWhenItEnds() {
        Launcher launcher = start();
        launcher.showPreviews(true);
        idle();
        // Card 1 is the second default screen, which holds items, so it is refused with the
        // not-empty message and both screens remain.
        dragToTrash(launcher, cards(launcher).get(1));
        assertEquals(launcher.getString(R.string.message_cannot_delete_desktop_screen_noempty),
                trashText(launcher));
        assertEquals(2, launcher.getWorkspaceScreenCount());
        assertEquals(View.VISIBLE, cards(launcher).get(1).getVisibility());

        // The dialer row is deleted during preview, so the Phone item must stay on screen until
        // preview ends.
        mResolver.delete(LauncherSettings.Favorites.CONTENT_URI,
                LauncherSettings.Favorites.INTENT + " LIKE '%com.android.dialer%'", null);
        idle();
        assertNotNull("no reload during preview", itemView(launcher, "Phone"));

        launcher.onBackPressed();
        idle();
        // Leaving preview runs the reload, and Phone is gone once the looper idles.
        assertNull(itemView(launcher, "Phone"));
    }
}
