/*
 * Drives the theme list and the theme details screen under Robolectric, with packages built by
 * ThemePackages and files cleared by ThemeTestCase. Each test seeds the theme database and opens
 * ThemeActivity. apply() then taps a row, follows the started intent into ThemeDetailsActivity and
 * clicks its Button. The tests check the wallpaper, the stored statuses, the current theme name
 * and the launcher's icons. WallpaperShadow keeps the bitmap handed to WallpaperManager in a
 * static field and throws when sError is set, so the wallpaper outcome is read from it.
 */
package com.ixtanex.uhome.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.WorkspaceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest extends ThemeTestCase {
    @Test
    public void listShowsTheDefaultAndTheInstalledThemesWithTheAppliedOneMarked() throws Exception {
        // The Launcher is set up before any theme row is written. Its controller is not kept, so
        // only what its setup leaves in the application counts.
        Robolectric.buildActivity(Launcher.class).setup();
        ThemePackages.install(mContext, PKG, ThemeListItemDatabase.THEME_STATUS_CAN_APPLY);
        // This row has the default status and no files behind it. Only two rows are counted below,
        // so the list leaves it out and raises the not-supported toast checked at the end.
        ThemePackages.addRow(mContext, "com.test.theme.online", ThemeListItemDatabase.THEME_STATUS_DEFAULT);

        ListView list = list(Robolectric.buildActivity(ThemeActivity.class).setup().get());

        // Row 0 is the default theme and row 1 the installed package; nothing has been applied
        // yet.
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, mark(list, 0).getVisibility());
        assertEquals(View.GONE, mark(list, 1).getVisibility());
        // The installed theme's icon is its mdpi index picture.
        assertEquals(12, ((ImageView) list.getChildAt(1).findViewById(R.id.theme_icon)).getDrawable().getIntrinsicWidth());
        assertEquals(mContext.getString(R.string.utheme_online_not_support), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The launcher is paused and stopped before the theme screens run and restarted afterwards, so
     * it comes back to the foreground after each apply.
     */
    @Test
    @Config(shadows = WallpaperShadow.class)
    public void applyingAThemeSetsItsWallpaperAndTheLauncherAndListFollow() throws Exception {
        // Runs before the launcher is built, so the apps it installs are on the home screens that
        // iconWidth searches.
        StandIns.installDeviceApps();
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        ThemePackages.install(mContext, PKG, ThemeListItemDatabase.THEME_STATUS_CAN_APPLY);
        launcher.pause().stop();
        ActivityController<ThemeActivity> themes = Robolectric.buildActivity(ThemeActivity.class).setup();

        // Row 1 is PKG.
        ThemeDetailsActivity detailsActivity = apply(themes, 1);

        assertTrue(detailsActivity.isFinishing());
        // 30 px is only the package's wallpaper, so the package's file reached WallpaperManager.
        assertEquals(ThemePackages.WALLPAPER_WIDTH, WallpaperShadow.sBitmap.getWidth());
        assertEquals(PKG, ThemeUtil.getCurrentThemeName(mContext));
        // Applying swaps the two statuses: PKG becomes applied and the default theme goes back to
        // can-apply.
        assertEquals(ThemeListItemDatabase.THEME_STATUS_APPLYED, ThemePackages.status(mContext, PKG));
        assertEquals(ThemeListItemDatabase.THEME_STATUS_CAN_APPLY, ThemePackages.status(mContext, ThemeUtil.DEFAULT_THEME));

        // Home again: the launcher rebuilds itself, and its bar items read the theme's skins.
        Launcher before = launcher.get();
        launcher.restart().resume();
        // Runs the work the restart posted, so the rebuilt launcher is ready before it is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, ((LauncherApplication) mContext).getLauncher());
        assertEquals(12, ThemeUtil.getThemePhotoForBarIcon(mContext, ThemeUtil.getCurrentThemeName(mContext),
                "ts_note_icon.png").getWidth());
        // The home screens' app icons: the theme's where it has one, else the stock one.
        assertEquals(12, iconWidth("Messaging"));
        // The package has an icon only for com.android.mms, so Phone keeps its stock icon. Its
        // width is kept as the reference for later.
        int stock = iconWidth("Phone");
        assertNotEquals(12, stock);

        // Resumed first so the list reloads. apply() leaves this screen paused.
        themes.resume();
        ListView list = list(themes.get());
        assertEquals(View.GONE, mark(list, 0).getVisibility());
        assertEquals(View.VISIBLE, mark(list, 1).getVisibility());

        // The default theme again: every app shows its stock icon.
        launcher.pause().stop();
        // Row 0 is the default theme.
        apply(themes, 0);
        launcher.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Stock icons share one width here, so Phone's width is the expected width for Messaging.
        assertEquals(stock, iconWidth("Messaging"));
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void aWallpaperThatIsNotSetIsNotRecordedAsSet() throws Exception {
        ThemePackages.install(mContext, PKG, ThemeListItemDatabase.THEME_STATUS_CAN_APPLY);
        // The installed copy loses its wallpaper, so applying PKG has no picture to set.
        new File(ThemeUtil.THEME_LOCAL_PATH + PKG + "/wallpaper/" + ThemeUtil.WALLPAPER_NAME).delete();
        ActivityController<ThemeActivity> themes = Robolectric.buildActivity(ThemeActivity.class).setup();
        SharedPreferences prefs = mContext.getSharedPreferences(ThemeUtil.THEME_SHAREDPREFERENCES, Context.MODE_PRIVATE);

        assertTrue(apply(themes, 1).isFinishing());
        assertFalse(prefs.contains(ThemeUtil.NEED_RETSET_THEME__WALLPAPER));

        // The default theme's wallpaper is there, but the wallpaper service fails to take it.
        WallpaperShadow.sError = new IOException("wallpaper not written");
        // apply() pauses the screen, so it is resumed before the next tap.
        themes.resume();
        apply(themes, 0);
        // The @Resetter clears only sBitmap, so the error is cleared here or it would carry into
        // later tests.
        WallpaperShadow.sError = null;
        assertFalse(prefs.contains(ThemeUtil.NEED_RETSET_THEME__WALLPAPER));
    }

    /** Taps the list's row, then Apply on the theme's details screen, and waits for the apply to end. */
    private ThemeDetailsActivity apply(ActivityController<ThemeActivity> themes, int row) {
        // The tap starts the details screen by intent. Robolectric does not launch it, so the
        // intent is taken at the next step and the activity is built by hand.
        list(themes.get()).getChildAt(row).performClick();
        Intent details = shadowOf(themes.get()).getNextStartedActivity();
        assertEquals(ThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Paused as when the details screen covers it. Callers resume it before the next apply.
        themes.pause();
        ThemeDetailsActivity detailsActivity = Robolectric.buildActivity(ThemeDetailsActivity.class, details).setup().get();
        // find() returns the first Button in depth-first order. The text check confirms it is
        // Apply and not Download.
        Button apply = find(detailsActivity.getWindow().getDecorView(), Button.class);
        assertEquals(mContext.getString(R.string.utheme_apply), apply.getText().toString());
        apply.performClick();
        // AsyncTask background parts run inline (see ThemeTestCase), but their results are posted
        // to the main looper, which this runs.
        shadowOf(Looper.getMainLooper()).idle();
        return detailsActivity;
    }

    /** The width of the icon that the running launcher's home screens show for the app so titled. */
    private int iconWidth(String title) {
        TextView view = (TextView) WorkspaceTest.itemView(((LauncherApplication) mContext).getLauncher(), title);
        // Index 1 is the top drawable (left, top, right, bottom), the icon drawn above the title.
        return view.getCompoundDrawables()[1].getIntrinsicWidth();
    }

    /**
     * The view that marks a row's theme as the applied one.
     */
    private static View mark(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.theme_install_status);
    }
}
