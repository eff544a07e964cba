/*
 * Checks that ThemeListItemDatabase, on finding theme.db at a version other than its own (99
 * here), rebuilds the table and keeps only the default theme's row.
 */
package com.ixtanex.uhome.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeListItemDatabaseTest {

    @Test
    public void anUpgradeRebuildsTheThemeTable() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeListItemDatabase db = ((LauncherApplication) context).getThemeListItemDatabase();
        // One open and close creates theme.db on disk.
        db.open();
        db.close();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("theme.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // The stored version is changed behind the helper's back, so the next open sees a
        // mismatch.
        file.setVersion(99);
        file.close();

        List<BarOrThemeInfo> themes = db.getLocalThemeList();

        assertEquals(1, themes.size());
        assertEquals(ThemeUtil.DEFAULT_THEME, themes.get(0).pkgName);
    }
}
