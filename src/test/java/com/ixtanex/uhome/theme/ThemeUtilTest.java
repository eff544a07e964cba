/*
 * Tests ThemeUtil's density-based lookups of theme pictures and the failure path of its
 * CopyFileToData task, with packages from ThemePackages and no launcher running. The first test
 * installs at xhdpi and expects every lookup to return the 24 px xhdpi picture. The second blocks
 * the copy and expects the row back at the default status with no copy-completed broadcast.
 */
package com.ixtanex.uhome.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.ixtanex.uhome.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilTest extends ThemeTestCase {
    /** No launcher runs here, as when a download completes after the launcher has gone. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void onlyTheDisplaysDpiFolderIsCopiedAndLookedUp() throws Exception {
        // Installed at xhdpi, so only the xhdpi folder is copied, as the next two checks show.
        ThemePackages.install(mContext, PKG, ThemeListItemDatabase.THEME_STATUS_CAN_APPLY);
        // No launcher applies the theme here, so the current theme name is written directly.
        // getMmsIcon takes no package name, so it depends on this value.
        mContext.getSharedPreferences(ThemeUtil.THEME_SHAREDPREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ThemeUtil.CURRENT_THEME_NAME, PKG).commit();

        assertTrue(new File(ThemeUtil.THEME_LOCAL_PATH + PKG + "/bar/local/icon/xhdpi").isDirectory());
        assertFalse(new File(ThemeUtil.THEME_LOCAL_PATH + PKG + "/bar/local/icon/mdpi").exists());
        // 24 px is the xhdpi size from ThemePackages.
        assertEquals(24, ThemeUtil.getThemePhotoForBarIcon(mContext, PKG, "ts_note_icon.png").getWidth());
        assertEquals(24, ((BitmapDrawable) ThemeUtil.getThemePhotoForBarBg(mContext,
                ThemeUtil.BAR_RESOURCE_LOCAL_TYPE, PKG, "ts_note_left_bg.png")).getBitmap().getWidth());
        assertEquals(24, ((BitmapDrawable) ThemeUtil.getThemePhotoForBarBg(mContext,
                ThemeUtil.BAR_RESOURCE_HTML_TYPE, PKG, "bg.png")).getBitmap().getWidth());
        assertEquals(24, ThemeUtil.getMmsIcon(mContext).getWidth());
        // The map is keyed by package name and gives the icon's file name.
        assertEquals("com.android.mms.png", ThemeUtil.getIconFileName(PKG).get("com.android.mms"));
    }

    @Test
    public void aCopyWithAFileThatCannotBeWrittenLeavesTheThemeNotApplicable() throws Exception {
        ThemePackages.zip(new File(ThemeUtil.THEME_SD_CORD_SAVE_PATH, PKG + ".zip"), PKG);
        // Unpacked but not yet copied.
        Utilities.unZip(ThemeUtil.THEME_SD_CORD_SAVE_PATH + "/" + PKG + ".zip", ThemeUtil.THEME_SD_CORD_SAVE_PATH);
        // A folder stands where the wallpaper file must go.
        new File(ThemeUtil.THEME_LOCAL_PATH + PKG + "/wallpaper/default_wallpaper.jpg").mkdirs();
        // The row is at downloading, as it is while a download runs.
        ThemePackages.addRow(mContext, PKG, ThemeListItemDatabase.THEME_STATUS_DOWNLOADING);

        // The task gets the source root, the destination root and the package; execute() runs its
        // background part inline.
        new ThemeUtil.CopyFileToData(mContext, ThemeUtil.THEME_WALLPAPER_SAVE_PATH, ThemeUtil.THEME_LOCAL_PATH, PKG).execute();
        // Runs the task's result step on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ThemeListItemDatabase.THEME_STATUS_DEFAULT, ThemePackages.status(mContext, PKG));
        // No broadcast with the copy-completed action was sent.
        for (Intent sent : shadowOf(mContext).getBroadcastIntents()) {
            assertFalse(ThemeUtil.ACTION_THEME_PKG_COPY_COMPLETED.equals(sent.getAction()));
        }
    }
}
