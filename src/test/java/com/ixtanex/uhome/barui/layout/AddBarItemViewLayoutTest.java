/*
 * Drives the bar store's pane through StorePane on a BarScreen. The list shows the six built-in
 * items first, then the catalogue ten at a time, and reaching the list's end loads page 2, the
 * last one. While STORE_DOWN exists only the built-in items show, and a later open without it
 * loads page 1 again. The second test binds the footer twice and checks that page 2 arrives only
 * once.
 */
package com.ixtanex.uhome.barui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.StorePane;
import com.ixtanex.uhome.barui.http.CommonRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics gives bitmaps real pixels, which the icon colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddBarItemViewLayoutTest {
    private static final List<String> BUILT_IN = Arrays.asList("Weather", "Camera", "Note",
            "Recent calls", "Recent apps", "Flashlight");
    /** stubs/data/store/catalogue.txt, in its order. */
    private static final List<String> CATALOGUE = Arrays.asList("News", "World clock", "Stocks",
            "Puzzle", "Recipes", "Calculator", "Radio", "To-do", "Maps", "Dice", "Quotes", "Sketch");

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Deleting STORE_DOWN means a file left by an earlier run cannot start the test with the
        // store failing.
        StandIns.start();
        StorePane.STORE_DOWN.delete();
    }

    @After
    public void tearDown() {
        StorePane.STORE_DOWN.delete();
    }

    /**
     * The names expected after a number of catalogue items: listed(10) is the six built-in names
     * then News through Dice, 16 in all.
     */
    private static List<String> listed(int catalogueItems) {
        List<String> names = new ArrayList<>(BUILT_IN);
        names.addAll(CATALOGUE.subList(0, catalogueItems));
        return names;
    }

    @Test
    public void theStoreListsTheBuiltInItemsAndTheCataloguePageByPageAndRetriesAfterAnError()
            throws Exception {
        StorePane store = new StorePane(new BarScreen());
        store.open();
        assertEquals(View.VISIBLE, store.pane().getVisibility());
        assertEquals(listed(10), store.names());
        assertEquals(mContext.getString(R.string.installed), store.status("Weather"));
        assertEquals("", store.status("News"));
        // iconColor polls until the icon's bottom-middle pixel matches, so this fails only if the
        // icon never loads with that colour.
        assertEquals(0xFFC62828, store.iconColor("News", 0xFFC62828));

        // The list's end asks for page 2, which is the last.
        store.row("Dice");
        // Selecting the last position brings the footer row into view, which asks for the next
        // page.
        store.list().setSelection(store.list().getCount() - 1);
        store.waitForPage();
        assertEquals(listed(12), store.names());
        assertTrue(store.adapter().getNoMoreItemFlag());
        // With no more pages the list count equals the names, so no footer row is counted.
        assertEquals(store.names().size(), store.list().getCount());

        // A store that cannot be reached: the built-in items, and page 1 after them at the next open.
        assertTrue(StorePane.STORE_DOWN.createNewFile());
        BarScreen screen = new BarScreen();
        store = new StorePane(screen);
        store.open();
        // The built-in items still fill the list, so the error text stays hidden.
        assertFalse(store.networkError().isShown());
        assertEquals(BUILT_IN, store.names());
        assertEquals(mContext.getString(R.string.installed), store.status("Weather"));
        screen.launcher.onBackPressed();
        BarScreen.settle();
        assertEquals(View.GONE, store.pane().getVisibility());

        // A phone of 420 dpi asks for the next density up, and its icons load.
        RuntimeEnvironment.setQualifiers("420dpi");
        assertTrue(CommonRequest.constructRequestData(mContext, 0, 1, 10, "", 0).contains("&dpi=xxhdpi&"));
        StorePane.STORE_DOWN.delete();
        // Same screen as the failed open, so this shows the pane asks for page 1 again once the
        // store answers.
        store.open();
        assertEquals(listed(10), store.names());
        assertEquals(0xFF1565C0, store.iconColor("World clock", 0xFF1565C0));
        store.list().setSelection(store.list().getCount() - 1);
        store.waitForPage();
        assertEquals(listed(12), store.names());
    }

    @Test
    public void theFooterBoundAgainWhileItsPageLoadsAsksForThatPageOnce() throws Exception {
        StorePane store = new StorePane(new BarScreen());
        store.open();
        // The adapter's last position is the footer, and binding it again while page 2 loads must
        // not send a second request.
        int footer = store.adapter().getCount() - 1;
        store.adapter().getView(footer, null, store.list());
        store.adapter().getView(footer, null, store.list());
        store.waitForPage();
        // Exactly twelve catalogue names, so page 2 was appended once.
        assertEquals(listed(12), store.names());
    }
}
