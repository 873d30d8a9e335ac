package com.quareto.sociax;

import android.os.Looper;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

import stub.server.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the server replacement on a free loopback port, and waiting for callbacks. */
public final class TestHost {
    private static Server server;

    /** Starts the server replacement once and points the app's API at it. */
    public static Server server() throws Exception {
        if (server == null) server = Server.start(0);
        ApiCallbacks.host = server.url();
        return server;
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
