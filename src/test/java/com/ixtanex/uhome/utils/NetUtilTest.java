/*
 * Checks that NetUtil allows a download on a connected network that is not WiFi and refuses it
 * when there is no connection, and that the download callback runs only when it is allowed.
 */
package com.ixtanex.uhome.utils;

import static com.ixtanex.uhome.update.UpdateTesting.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    @Test
    public void anyConnectedNetworkDownloadsNoneDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger runs = new AtomicInteger();

        setNetwork(context, ConnectivityManager.TYPE_ETHERNET);
        // Ethernet is reported as NETWORK_TYPE_OTHER, yet a download is still allowed.
        assertEquals(NetUtil.NETWORK_TYPE_OTHER, NetUtil.getNetworkType(context));
        assertTrue(NetUtil.doDownload(context, runs::incrementAndGet));

        // Type -1 is passed to setNetwork here to leave the device with no connected network.
        setNetwork(context, -1);
        assertFalse(NetUtil.doDownload(context, runs::incrementAndGet));
        // A count of 1 over the two calls shows that the refused call did not run the callback.
        assertEquals(1, runs.get());
    }
}
