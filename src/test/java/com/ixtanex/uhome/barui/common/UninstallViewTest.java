/*
 * Checks that the bar refuses to delete an item when it holds four items or fewer. Each case saves
 * an item order in preferences, builds the launcher, enters edit mode and clicks a delete badge. A
 * bar of three then gets a toast and no dialog, and a bar of five gets the confirm dialog.
 */
package com.ixtanex.uhome.barui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.preference.PreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UninstallViewTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Starts with this bar, in edit mode, and clicks the weather's badge. */
    private BarScreen clickBadgeOnABarOf(String order) {
        // The order is saved before BarScreen builds the launcher, so the bar it shows holds
        // exactly these items.
        PreferencesProvider.Interface.BarUiItem.saveBarItemOrder(mContext, "bar_item_Order", order);
        BarScreen screen = new BarScreen();
        screen.longPress(screen.center("weather"));
        screen.touch(MotionEvent.ACTION_UP, 0, 0);
        // Clears any dialog recorded earlier, so the null check below cannot be fooled by one from
        // before the click.
        ShadowAlertDialog.reset();
        UninstallView.delIcon.get(1).performClick();
        // Runs the work that the click posted, so the toast or dialog exists before the asserts
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void noItemIsRemovedFromABarOfFourItemsOrFewer() {
        BarScreen screen = clickBadgeOnABarOf("weather,camera,note");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(mContext.getString(R.string.don_not_delete_bar), ShadowToast.getTextOfLatestToast());
        // Still three rows, so the refused delete left the adapter untouched.
        assertEquals(3, screen.adapter().getCount());

        // Five items is above the limit, so the same click now opens the confirm dialog.
        clickBadgeOnABarOf("weather,camera,note,dialer,flashlight");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
