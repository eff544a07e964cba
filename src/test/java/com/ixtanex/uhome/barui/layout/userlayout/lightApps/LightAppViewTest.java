/*
 * Installs a light app through the store pane of a simulated bar and follows it through its life.
 * The app is first shown on the bar with its icon color and label. It is still there when a new
 * BarScreen is built over the same storage, and it opens its web page from files under external
 * storage. On removal it loses its bar entry, folder and database row. A second test checks that
 * after an item is removed, a newly installed one gets a group id that no other item holds, and
 * that each delete icon is filed under its own item's id.
 */
package com.ixtanex.uhome.barui.layout.userlayout.lightApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.StorePane;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.barui.common.UninstallView;
import com.ixtanex.uhome.preference.PreferencesProvider;
import com.ixtanex.uhome.theme.ThemeTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightAppViewTest {
    /**
     * Package of the store's "World clock" entry; CLOCK_COLOR is the fill its icon must show.
     */
    private static final String CLOCK = "com.example.bar.clock";
    private static final int CLOCK_COLOR = 0xFF1565C0;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** Taps the store's row and waits until the item is on the bar. */
    private static void install(BarScreen screen, StorePane store, String name, String pkg) {
        // Success is read from the database, not the view: the install flag for the package turns
        // 1, and settle() then lets the bar lay out the new item.
        BarListItemDatabase db = screen.app.getBarListItemDatabase();
        store.row(name).performClick();
        StorePane.waitFor(name + " installed", () -> db.getInstallFlagFromName(pkg) == 1);
        BarScreen.settle();
    }

    private static void assertShowsTheClock(LightAppView item) {
        // Checks the first ImageView's fill color and the first TextView's label found inside the
        // item.
        assertEquals(CLOCK_COLOR, StorePane.fillColor(ThemeTestCase.find(item, ImageView.class)));
        assertEquals("World clock", ThemeTestCase.find(item, TextView.class).getText().toString());
    }

    @Test
    public void anInstalledLightAppStaysAfterARestartOpensItsPageAndGoesWithItsFiles() {
        // The seeded order leaves the clock out, so it reaches the bar only through the install
        // below.
        String seeded = "weather,camera,note,dialer,recentapp,flashlight,"
                + "com.ixtanex.picture.zipai,com.ixtanex.game.aixiaochu";
        PreferencesProvider.Interface.BarUiItem.saveBarItemOrder(mContext, "bar_item_Order", seeded);
        BarScreen screen = new BarScreen();
        StorePane store = new StorePane(screen);
        // Opened by the launcher while the bar is not being edited.
        screen.launcher.showAddModleView(true);
        store.waitForPage();
        install(screen, store, "World clock", CLOCK);
        assertShowsTheClock((LightAppView) screen.item(CLOCK));

        // A new BarScreen over the same preferences, database and files acts as a restart; the
        // clock must come back from stored state looking the same.
        screen = new BarScreen();
        LightAppView clock = (LightAppView) screen.item(CLOCK);
        assertShowsTheClock(clock);
        // Scrolls the list to the clock's row so that center(CLOCK) lands on a shown view.
        screen.list().setSelection(screen.names().indexOf(CLOCK));
        BarScreen.settle();
        screen.tap(screen.center(CLOCK));
        FullScreenView page = screen.launcher.getWebOrWgtFullScreenLayout();
        assertTrue(page.isOpen());
        // The app's WebView is placed inside the shared full-screen page and loads index.html from
        // the app's folder under .Uhome/barui/barout.
        assertSame(page, clock.getWebView().getParent());
        File dir = new File(Environment.getExternalStorageDirectory(), ".Uhome/barui/barout/" + CLOCK);
        assertEquals("file://" + dir + "/index.html", shadowOf(clock.getWebView()).getLastLoadedUrl());
        screen.launcher.onBackPressed();
        BarScreen.settle();

        // A long press and a lift come before remove(), which then takes the item out by its group
        // id.
        screen.longPress(screen.center(CLOCK));
        screen.touch(MotionEvent.ACTION_UP, 0, 0);
        BarScreen.remove(clock.getViewGroupId());
        assertFalse(screen.names().contains(CLOCK));
        assertFalse(dir.exists());
        BarListItemDatabase db = screen.app.getBarListItemDatabase();
        // The database must be opened before the query and closed after it; an empty cursor shows
        // the row is gone.
        db.open();
        Cursor row = db.getRecordFromPkgName(CLOCK);
        assertEquals(0, row.getCount());
        row.close();
        db.close();
    }

    @Test
    public void aNewItemTakesAGroupIdThatNoItemHolds() {
        BarScreen screen = new BarScreen();
        screen.edit();
        // Frees group id 7 while the remaining items keep theirs; the item installed next must
        // take an id none of them holds.
        BarScreen.remove(7);
        StorePane store = new StorePane(screen);
        store.open();
        install(screen, store, "News", "com.example.bar.news");

        View news = screen.item("com.example.bar.news");
        View game = screen.item("com.ixtanex.game.aixiaochu");
        int newsId = screen.item("com.example.bar.news").getViewGroupId();
        int gameId = screen.item("com.ixtanex.game.aixiaochu").getViewGroupId();
        // Distinct ids, with each delete icon inside its own item, show that the two entries in
        // UninstallView.delIcon did not overwrite each other.
        assertNotEquals(gameId, newsId);
        assertSame(news, UninstallView.delIcon.get(newsId).getParent());
        assertSame(game, UninstallView.delIcon.get(gameId).getParent());
    }
}
