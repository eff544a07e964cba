/*
 * Builds theme zips for tests out of blank square PNGs and records theme rows in the app's
 * database. zip() only writes the archive. install() also unzips it to the card's save path,
 * copies the package folder into the local theme path and inserts a row. addRow() and status()
 * open and close the database around their single call. remove() deletes what a test left under
 * the theme paths; ThemeTestCase calls it after each test.
 */
package com.ixtanex.uhome.theme;

import android.content.Context;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.Utilities;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Theme packages made for the tests, laid out as the theme code reads them: per dpi folder the
 * pictures are 12 px wide for mdpi and 24 px for xhdpi; the wallpaper is 30 px wide.
 */
final class ThemePackages {
    /**
     * This width differs from every other picture (12, 24 and 40), so a wallpaper of this width
     * can only be this file.
     */
    static final int WALLPAPER_WIDTH = 30;

    private ThemePackages() {
    }

    static void zip(File zip, String pkg) throws IOException {
        // Creates the save folder, which may not exist yet in the sandbox.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry starts with the package name, so unzipping yields a folder named after
            // the package.
            put(out, pkg + "/wallpaper/default_wallpaper.jpg", WALLPAPER_WIDTH);
            put(out, pkg + "/preview/1.png", 40);
            for (String dpi : new String[] {"mdpi", "xhdpi"}) {
                // The sizes differ by density, so an expected width of 12 or 24 tells which
                // density folder was read.
                int size = dpi.equals("mdpi") ? 12 : 24;
                put(out, pkg + "/themeIndex/" + dpi + "/" + pkg + "_theme_index.png", size);
                for (String item : new String[] {"note", "camera", "call"}) {
                    put(out, pkg + "/bar/local/icon/" + dpi + "/ts_" + item + "_icon.png", size);
                    put(out, pkg + "/bar/local/bg/" + dpi + "/ts_" + item + "_left_bg.png", size);
                }
                put(out, pkg + "/bar/local/bg/" + dpi + "/ts_recent_bg.png", size);
                put(out, pkg + "/bar/local/bg/" + dpi + "/ts_shoutiantong_bg.png", size);
                put(out, pkg + "/bar/html/" + dpi + "/bg.png", size);
                // com.android.mms is the only app with a theme icon, so other apps keep their
                // stock icons.
                put(out, pkg + "/icon/" + dpi + "/com.android.mms.png", size);
            }
        }
    }

    /** Unzips and copies the package as the download receiver does, and records its row. */
    static void install(Context context, String pkg, int status) throws IOException {
        zip(new File(ThemeUtil.THEME_SD_CORD_SAVE_PATH, pkg + ".zip"), pkg);
        Utilities.unZip(ThemeUtil.THEME_SD_CORD_SAVE_PATH + "/" + pkg + ".zip", ThemeUtil.THEME_SD_CORD_SAVE_PATH);
        ThemeUtil.copy(ThemeUtil.THEME_WALLPAPER_SAVE_PATH + pkg, ThemeUtil.THEME_LOCAL_PATH + pkg, true);
        addRow(context, pkg, status);
    }

    static BarOrThemeInfo addRow(Context context, String pkg, int status) {
        BarOrThemeInfo info = new BarOrThemeInfo();
        info.pkgName = pkg;
        info.themeName = pkg;
        info.themePkgSize = "1.0M";
        info.status = status;
        info.themePkgDownloadUrl = "http://appstore.example/theme/" + pkg + ".zip";
        // Casting getApplicationContext() lets any context of the app be passed.
        ThemeListItemDatabase db = ((LauncherApplication) context.getApplicationContext()).getThemeListItemDatabase();
        db.open();
        db.insert(info);
        db.close();
        return info;
    }

    static int status(Context context, String pkg) {
        ThemeListItemDatabase db = ((LauncherApplication) context.getApplicationContext()).getThemeListItemDatabase();
        db.open();
        android.database.Cursor c = db.getRecordFromPkgName(pkg);
        int status = c.getInt(c.getColumnIndex(ThemeListItemDatabase.KEY_STATUS));
        c.close();
        db.close();
        return status;
    }

    /** Removes what a test wrote outside the sandbox's own folders. */
    static void remove(String pkg) {
        // Clears the local copy, the unpacked folder and the zip, in that order.
        delete(new File(ThemeUtil.THEME_LOCAL_PATH + pkg));
        delete(new File(ThemeUtil.THEME_WALLPAPER_SAVE_PATH + pkg));
        new File(ThemeUtil.THEME_WALLPAPER_SAVE_PATH + pkg + ".zip").delete();
    }

    private static void delete(File file) {
        // listFiles() returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are removed first because File.delete fails on a folder that is not empty.
        file.delete();
    }

    private static void put(ZipOutputStream out, String name, int width) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A transparent width-by-width image; only its size is ever checked.
        ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB), "png", png);
        out.putNextEntry(new ZipEntry(name));
        out.write(png.toByteArray());
        out.closeEntry();
    }
}
