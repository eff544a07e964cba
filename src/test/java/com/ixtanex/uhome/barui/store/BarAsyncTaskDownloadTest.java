/*
 * Installs three bar items from the store pane and checks each outcome through four things: the
 * install flag in the bar item database, the bar's item names, the files unpacked under .Uhome on
 * external storage, and the store's status text. Downloads finish in the background, so each step
 * waits on the flag before settling the screen. Once StorePane.STORE_DOWN exists the third
 * download is expected to fail, and tearDown deletes that file for the tests that follow.
 */
package com.ixtanex.uhome.barui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.StorePane;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.layout.userlayout.lightApps.LightAppView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarAsyncTaskDownloadTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StorePane.STORE_DOWN.delete();
    }

    private static String last(List<String> names) {
        // The list must not be empty, or get throws IndexOutOfBoundsException.
        return names.get(names.size() - 1);
    }

    @Test
    public void aWebPageOrAWgtFromTheStoreIsInstalledOnTheBarAndAFailedDownloadIsNot()
            throws Exception {
        StandIns.start();
        BarScreen screen = new BarScreen();
        BarListItemDatabase db = screen.app.getBarListItemDatabase();
        StorePane store = new StorePane(screen);
        File uhome = new File(Environment.getExternalStorageDirectory(), ".Uhome");
        store.open();

        store.row("News").performClick();
        // The test waits for flag 1 on a successful install and for flag 2 on the failed one
        // further down.
        StorePane.waitFor("News installed", () -> db.getInstallFlagFromName("com.example.bar.news") == 1);
        BarScreen.settle();
        assertEquals("com.example.bar.news", last(screen.names()));
        // A web-page item appears as a LightAppView, and its background picture is unpacked into
        // its own folder under barui/barout.
        assertTrue(screen.item("com.example.bar.news") instanceof LightAppView);
        assertTrue(new File(uhome, "barui/barout/com.example.bar.news/bgPhoto.png").isFile());
        // .nomedia is expected to be a directory, not a plain file.
        assertTrue(new File(uhome, ".nomedia").isDirectory());
        store.open();
        // After the install, the item's row in the reopened store reads the installed string.
        assertEquals(mContext.getString(R.string.installed), store.status("News"));

        store.row("World clock").performClick();
        StorePane.waitFor("World clock installed", () -> db.getInstallFlagFromName("com.example.bar.clock") == 1);
        BarScreen.settle();
        assertEquals("com.example.bar.clock", last(screen.names()));
        // A wgt item brings its index.html along with the picture.
        assertTrue(new File(uhome, "barui/barout/com.example.bar.clock/index.html").isFile());
        assertTrue(new File(uhome, "barui/barout/com.example.bar.clock/bgPhoto.png").isFile());

        assertTrue(StorePane.STORE_DOWN.createNewFile());
        store.open();
        store.row("Puzzle").performClick();
        StorePane.waitFor("Puzzle failed", () -> db.getInstallFlagFromName("com.example.bar.puzzle") == 2);
        BarScreen.settle();
        assertEquals(mContext.getString(R.string.installation_failed), ShadowToast.getTextOfLatestToast());
        // The failed item is not appended, so the clock stays last; the row's status is empty
        // again rather than installed.
        assertEquals("com.example.bar.clock", last(screen.names()));
        store.open();
        assertEquals("", store.status("Puzzle"));
    }
}
