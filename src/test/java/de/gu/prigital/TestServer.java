package de.gu.prigital;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import contentstub.ContentServer;
import de.gu.prigital.app.PrigitalApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in content server once for all tests and points the app's server setting at
 * it; waits for network answers, which arrive on the main looper.
 */
public final class TestServer {
    private static ContentServer sServer;

    private TestServer() {
    }

    public static synchronized ContentServer start() throws IOException {
        if (sServer == null) {
            sServer = ContentServer.start(0, new File("stubs/data"));
        }
        System.setProperty(PrigitalApplication.SERVER_SETTING, sServer.baseUrl());
        return sServer;
    }

    /** Runs the main looper until done says so, for ten seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
