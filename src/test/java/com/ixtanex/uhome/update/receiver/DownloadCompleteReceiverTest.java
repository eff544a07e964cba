/*
 * Checks that a download-complete broadcast starts the package installer only for the update's own
 * download. The update screen is opened with an UpdInfo extra and its download button is clicked,
 * which stores the new download's id in the preferences that prefs returns. A second download
 * queued straight on the DownloadManager stands for any other app's download. Each completion is
 * broadcast by complete(), and the test then reads the activity that was started and the stored
 * id.
 */
package com.ixtanex.uhome.update.receiver;

import static com.ixtanex.uhome.update.UpdateTesting.prefs;
import static com.ixtanex.uhome.update.UpdateTesting.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.update.activity.DownloadActivity;
import com.ixtanex.uhome.update.checkupdate.UpdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadCompleteReceiverTest {
    @Test
    public void theUpdatesCompletedDownloadStartsTheInstallerOthersAreIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // This download is queued before the update's, so it gets a different id, and its
        // completion is the case the receiver must ignore.
        long other = dm.enqueue(new DownloadManager.Request(Uri.parse("http://appstore.example/a.apk")));

        // The update screen as the notification opens it: download on WiFi.
        UpdInfo info = new UpdInfo();
        info.name = "uhome-1.1";
        info.versioncode = 2;
        info.introduce = "notes";
        info.download_url = "http://updates.example:9978/uhome-1.1.apk";
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("upd_info", info)).setup().get();
        activity.findViewById(R.id.btn_download).performClick();
        // The default of -1 means no id was stored. getRequest would then find no request, and the
        // shadow calls that follow would fail.
        long id = prefs(app).getLong("update_download_id", -1);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Both downloads are marked successful, so the id in the broadcast is the only thing that
        // differs between the two completions.
        shadowOf(shadowOf(dm).getRequest(other)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        complete(app, other);
        assertNull(shadowOf(app).getNextStartedActivity());
        // An ignored completion must leave the stored id as it was, so that the later broadcast
        // for the update still matches it.
        assertEquals(id, prefs(app).getLong("update_download_id", -1));

        complete(app, id);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The installer is expected to open the file at the download's destination, which is where
        // the shadow DownloadManager records that the update was saved.
        assertEquals(shadowOf(request).getDestination(), install.getData());
        // After the update's completion is handled, the stored id is expected to read 0, not the
        // default of -1.
        assertEquals(0, prefs(app).getLong("update_download_id", -1));
    }

    private static void complete(Context context, long id) {
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // sendBroadcast only queues delivery on the main looper, so idling the looper runs the
        // receiver before the caller's assertions read its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
