package com.jalnoria.eber.driver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnoria.eber.driver.utils.PreferenceHelper;

import java.util.function.BooleanSupplier;

import backend.StubServer;

/**
 * Test helper: one stub server for the whole run, the app's server setting pointed at it, and
 * waiting for replies that come back through the main looper.
 */
public final class TestBackend {

    private static StubServer server;

    private TestBackend() {
    }

    /** Starts (once) the stub server with its starting data reloaded, and points the app at it. */
    public static StubServer start(Context context) {
        if (server == null) {
            server = StubServer.start();
        }
        server.reset();
        PreferenceHelper.getInstance(context).putServerUrl(server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        if (!waitFor(condition, 10000)) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** Runs the main looper until the condition holds or the time is up; tells which. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
