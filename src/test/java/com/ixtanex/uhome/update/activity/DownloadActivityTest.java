/*
 * Tests DownloadActivity against the local server that StandIns.start() runs over the files in
 * stubs/data/update. check() builds the screen and waits until its WebView has HTML or the latest
 * dialog is no longer a ProgressDialog. The tests then read the notes shown, the Download button
 * and the requests recorded by Robolectric's DownloadManager shadow. The installed versionCode,
 * compared with UpdateTesting.SERVER_VERSION, decides whether a newer version is offered. The
 * network type decides whether the screen asks before downloading.
 */
package com.ixtanex.uhome.update.activity;

import static com.ixtanex.uhome.update.UpdateTesting.SERVER_VERSION;
import static com.ixtanex.uhome.update.UpdateTesting.prefs;
import static com.ixtanex.uhome.update.UpdateTesting.setNetwork;
import static com.ixtanex.uhome.update.UpdateTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** Starts the screen as Preferences does and waits for the server's answer. */
    private DownloadActivity check() throws InterruptedException {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Ends on either outcome: notes or a message loaded into the WebView, or the progress
        // dialog replaced by another dialog such as the error one.
        waitFor(() -> shown(activity) != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return activity;
    }

    private static String shown(DownloadActivity activity) {
        ShadowWebView.LoadDataWithBaseURL load =
                shadowOf((MyWebView) activity.findViewById(R.id.info)).getLastLoadDataWithBaseURL();
        // Null until the screen has loaded anything.
        return load == null ? null : load.data;
    }

    @Test
    public void newerVersionShowsItsNotesAndDownloadsAfterAskingOnMobileData() throws Exception {
        DownloadActivity activity = check();
        assertTrue(shown(activity).contains("The bar opens faster."));
        Button download = activity.findViewById(R.id.btn_download);
        assertTrue(download.isEnabled());

        // Robolectric's phone is on mobile data: the screen asks first.
        download.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(R.string.msg_3g_download), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The download id is kept in the update preferences and matches the shadow's request.
        assertTrue(prefs(mContext).contains("update_download_id"));
        long id = prefs(mContext).getLong("update_download_id", -1);
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(new File(shadowOf(request).getDestination().getPath()).getPath()
                .endsWith("/Download/.Uhome/update/uhome-1.1.apk"));
        // The offered version is saved as pre_version_code, the value AutoUpdateReceiverTest uses
        // to limit notices.
        assertEquals(SERVER_VERSION, prefs(mContext).getInt("pre_version_code", 0));
        // The screen closes once the download is queued.
        assertTrue(activity.isFinishing());

        // The download address serves the APK of the stand-in's data.
        HttpURLConnection get = (HttpURLConnection) new URL(
                shadowOf(request).getUri().toString()).openConnection();
        // Fetches the request's address for real and compares the body with the APK file as
        // strings.
        try (InputStream in = get.getInputStream()) {
            assertEquals(new String(Files.readAllBytes(
                    new File("stubs/data/update/uhome-1.1.apk").toPath())), new String(in.readAllBytes()));
        }
    }

    @Test
    public void sameVersionReadsLatestAndAServerErrorShowsTheErrorDialog() throws Exception {
        // The installed versionCode is raised to the server's, so nothing newer exists.
        shadowOf(mContext.getPackageManager())
                .getInternalMutablePackageInfo(mContext.getPackageName()).versionCode = SERVER_VERSION;
        DownloadActivity latest = check();
        assertEquals(mContext.getString(R.string.lastest_version), shown(latest));
        assertFalse(((Button) latest.findViewById(R.id.btn_download)).isEnabled());
        // The progress dialog is still the latest dialog, so no error dialog was shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // An APK without its version data makes the stand-in answer 500.
        File broken = new File("stubs/data/update/broken.apk");
        try {
            // An empty broken.apk makes the server fail. The finally block deletes it so later
            // tests see the normal data.
            new FileOutputStream(broken).close();
            DownloadActivity failed = check();
            assertNull(shown(failed));
            // A server error shows the same message as a network timeout.
            assertEquals(mContext.getString(R.string.msg_network_link_timeout),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            broken.delete();
        }
    }

    @Test
    public void aConnectedNetworkOfAnotherTypeDownloadsAtOnce() throws Exception {
        // Ethernet is not mobile data, so no question is asked.
        setNetwork(mContext, ConnectivityManager.TYPE_ETHERNET);
        DownloadActivity activity = check();
        activity.findViewById(R.id.btn_download).performClick();
        // The progress dialog is still the latest dialog, so no confirmation dialog was opened.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals(1, shadowOf((DownloadManager) mContext.getSystemService(
                Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
