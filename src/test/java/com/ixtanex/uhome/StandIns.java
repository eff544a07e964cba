package com.ixtanex.uhome;

import org.robolectric.Robolectric;

import java.io.IOException;

import standin.MediaStandIn;
import standin.StandInServer;

/**
 * Sets up the stand-ins from stubs/ that the program finds on a phone: the servers, on
 * 127.0.0.1 through stubs/hosts, and the phone's content providers.
 */
public final class StandIns {
    private StandIns() {
    }

    public static void start() throws IOException {
        StandInServer.start();
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
    }
}
