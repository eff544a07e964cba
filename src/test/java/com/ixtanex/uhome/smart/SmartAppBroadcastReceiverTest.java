/*
 * Robolectric tests for the receiver that handles packages being added or removed and keeps the
 * smart app's records in the EGG_PREF preferences. send builds the package broadcast and calls the
 * one manifest receiver that matches it directly, then idles the main looper. The test adds two
 * packages in turn and then removes one, checking after each step the install counter, the last
 * installed package name, the downloaded file and the LOTTERY_SINA_INSTALLED broadcasts.
 */
package com.ixtanex.uhome.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.ixtanex.uhome.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Package added or removed: the smart app's bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class SmartAppBroadcastReceiverTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Hands the system's broadcast to the receivers that the manifest names for it (Robolectric
     * registers manifest receivers by their actions only, so a broadcast with data misses them).
     */
    private void send(String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = mContext.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, so a second receiver in the manifest for the same
        // broadcast fails the test rather than being skipped.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(mContext, intent);
        // Idling runs anything the receiver posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int weiboBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Counts every LOTTERY_SINA_INSTALLED broadcast sent so far, not only the latest.
            count += Contants.LOTTERY_SINA_INSTALLED.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void anAddedPackageIsCountedRecordedAndItsDownloadDeletedARemovedOneForgotten()
            throws Exception {
        File download = StandIns.makeRecommendedApp();
        SharedPreferences egg = mContext.getSharedPreferences(Contants.EGG_PREF, Context.MODE_PRIVATE);

        send(Intent.ACTION_PACKAGE_ADDED, "org.example.starnotes");
        assertEquals(1, egg.getInt(Contants.HAS_NEW_APP_FROM_SERVER_INSTALLED, 0));
        assertEquals("org.example.starnotes", egg.getString(Contants.LAST_INSTALL_PKG_NAME, null));
        // Installing the recommended package deletes the download made for it.
        assertFalse(download.exists());
        assertEquals(0, weiboBroadcasts());

        send(Intent.ACTION_PACKAGE_ADDED, "com.sina.weibo");
        // The counter grows with each added package: 1 after the first, 2 after the second.
        assertEquals(2, egg.getInt(Contants.HAS_NEW_APP_FROM_SERVER_INSTALLED, 0));
        assertEquals("com.sina.weibo", egg.getString(Contants.LAST_INSTALL_PKG_NAME, null));
        // Only the second package added sends the LOTTERY_SINA_INSTALLED broadcast, once.
        assertEquals(1, weiboBroadcasts());

        send(Intent.ACTION_PACKAGE_REMOVED, "com.sina.weibo");
        // Removing the last installed package clears the stored name.
        assertNull(egg.getString(Contants.LAST_INSTALL_PKG_NAME, null));
    }
}
