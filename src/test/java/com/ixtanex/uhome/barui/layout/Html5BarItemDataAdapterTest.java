/*
 * Checks the store pane that puts built-in bar items back. With the StorePane.STORE_DOWN marker
 * file present, a removed built-in item is listed with an empty status, and a tap returns it to
 * the end of the bar. An installed item's row just reports it as installed.
 */
package com.ixtanex.uhome.barui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.StorePane;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Html5BarItemDataAdapterTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The marker file outlives the test, so it is deleted whatever the outcome.
        StorePane.STORE_DOWN.delete();
    }

    /** With the store down, as the built-in items need no server. */
    @Test
    public void aBuiltInItemRemovedFromTheBarIsPutBackAtItsEndFromTheStore() throws Exception {
        StandIns.start();
        // createNewFile returns false if the marker already exists, so a leftover file fails here.
        assertTrue(StorePane.STORE_DOWN.createNewFile());
        BarScreen screen = new BarScreen();
        screen.edit();
        BarScreen.remove(3);
        StorePane store = new StorePane(screen);
        store.open();
        assertEquals("", store.status("Note"));

        // The tap closes the pane, appends note, sets its install flag back to 1 and saves the
        // order including it.
        store.row("Note").performClick();
        BarScreen.settle();
        assertEquals(View.GONE, store.pane().getVisibility());
        List<String> names = screen.names();
        assertEquals("note", names.get(names.size() - 1));
        assertEquals(1, screen.app.getBarListItemDatabase().getInstallFlagFromName("note"));
        assertEquals(String.join(",", names), mContext.getSharedPreferences(
                "com.ixtanex.uhome_preferences", Context.MODE_PRIVATE).getString("bar_item_Order", ""));

        // An installed item is only named with its state.
        store.open();
        assertEquals(mContext.getString(R.string.installed), store.status("Note"));
        // Tapping an installed item shows its label with the installed text and leaves the bar
        // unchanged.
        store.row("Camera").performClick();
        BarScreen.settle();
        assertEquals(mContext.getString(R.string.camera) + " " + mContext.getString(R.string.installed),
                ShadowToast.getTextOfLatestToast());
        assertEquals(names, screen.names());
    }
}
