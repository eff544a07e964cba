package com.ixtanex.uhome.update;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/** What the update tests share: the phone's network, the update preferences, waiting. */
public final class UpdateTesting {
    /** The newest version in stubs/data/update (uhome-1.1.properties). */
    public static final int SERVER_VERSION = 2;

    private UpdateTesting() {
    }

    /** Makes a network of the given ConnectivityManager type the active one, or none for -1. */
    public static void setNetwork(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.thundersotf.uhome.update_preferences",
                Context.MODE_PRIVATE);
    }

    /** Runs the main looper until done holds; background tasks get up to 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
