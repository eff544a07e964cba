/*
 * Tests the path from the details screen's Download button through Android's DownloadManager to
 * the theme being listed. download() taps the button and reads the request recorded by
 * Robolectric's shadow. The test then writes a file at that request's destination. complete()
 * marks the request successful and broadcasts ACTION_DOWNLOAD_COMPLETE with its id. downloadId()
 * reads the last entry of ThemeDownloadManager.sThemeDownloadInfos, so download() must run before
 * complete().
 */
package com.ixtanex.uhome.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.Utilities;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadRecevierTest extends ThemeTestCase {
    @Test
    public void aDownloadedPackageIsInstalledAndListed() throws Exception {
        // The row starts at the default status, so the button offers Download.
        ThemeDetailsActivity details = openDetails();
        Button button = find(details.getWindow().getDecorView(), Button.class);
        assertEquals(mContext.getString(R.string.utheme_download), button.getText().toString());

        File zip = download(button);
        // The status turns to downloading as soon as the request is queued, before any file
        // exists.
        assertEquals(ThemeListItemDatabase.THEME_STATUS_DOWNLOADING, ThemePackages.status(mContext, PKG));
        assertEquals(mContext.getString(R.string.utheme_downloading), button.getText().toString());
        // The package is written where the request says, as DownloadManager would.
        ThemePackages.zip(zip, PKG);
        complete();

        assertEquals(ThemeListItemDatabase.THEME_STATUS_CAN_APPLY, ThemePackages.status(mContext, PKG));
        assertTrue(new File(ThemeUtil.THEME_LOCAL_PATH + PKG + "/wallpaper/default_wallpaper.jpg").isFile());
        assertEquals(mContext.getString(R.string.utheme_apply), button.getText().toString());
        // The list shows the default theme plus PKG.
        assertEquals(2, list(Robolectric.buildActivity(ThemeActivity.class).setup().get()).getChildCount());
    }

    @Test
    public void aPackageThatDoesNotUnzipStaysNotApplicable() throws Exception {
        // An earlier download of the theme is still unpacked on the storage card.
        ThemePackages.zip(new File(ThemeUtil.THEME_SD_CORD_SAVE_PATH, PKG + ".zip"), PKG);
        // Files unpacked by an earlier download stay on the card, so the checks below run with old
        // files present.
        Utilities.unZip(ThemeUtil.THEME_SD_CORD_SAVE_PATH + "/" + PKG + ".zip", ThemeUtil.THEME_SD_CORD_SAVE_PATH);
        File zip = download(find(openDetails().getWindow().getDecorView(), Button.class));
        // The destination gets bytes that are not a zip.
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write("not a zip".getBytes());
        }
        complete();

        // The row falls back to the default status instead of can-apply, and no local copy is
        // made.
        assertEquals(ThemeListItemDatabase.THEME_STATUS_DEFAULT, ThemePackages.status(mContext, PKG));
        assertFalse(new File(ThemeUtil.THEME_LOCAL_PATH + PKG).exists());
        // Only the default theme is listed.
        assertEquals(1, list(Robolectric.buildActivity(ThemeActivity.class).setup().get()).getChildCount());
    }

    private ThemeDetailsActivity openDetails() {
        BarOrThemeInfo info = ThemePackages.addRow(mContext, PKG, ThemeListItemDatabase.THEME_STATUS_DEFAULT);
        Intent intent = new Intent(mContext, ThemeDetailsActivity.class).putExtra(ThemeUtil.THEME_DETAIL, info);
        return Robolectric.buildActivity(ThemeDetailsActivity.class, intent).setup().get();
    }

    /** Taps Download; returns where DownloadManager is to put the package. */
    private File download(Button button) {
        button.performClick();
        DownloadManager.Request request = shadowOf(downloadManager()).getRequest(downloadId());
        // The URL is the row's themePkgDownloadUrl that addRow set.
        assertEquals("http://appstore.example/theme/" + PKG + ".zip", shadowOf(request).getUri().toString());
        return new File(shadowOf(request).getDestination().getPath());
    }

    /** DownloadManager finishes the recorded download and says so. */
    private void complete() {
        long id = downloadId();
        // Sets the shadow request's status, so a query for this id reports success.
        shadowOf(shadowOf(downloadManager()).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        mContext.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the receiver and whatever it posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long downloadId() {
        // The newest entry belongs to the latest download. An empty list throws here.
        ThemeDownloadInfo info = ThemeDownloadManager.sThemeDownloadInfos.get(ThemeDownloadManager.sThemeDownloadInfos.size() - 1);
        return info.getDownload_ID();
    }

    private DownloadManager downloadManager() {
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
