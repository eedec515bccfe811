package com.cyvetro.parentportal2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in servers of stubs/ for the tests (unless they already run), and waits for the
 * app's background work, which runs on real threads while the main looper is paused.
 */
public final class StandIns {
    private StandIns() {
    }

    /** The portal stand-in on 127.0.0.1:18080, where the app's url strings point. */
    public static void startPortal() {
        start(18080, "stubs/portal-server/PortalServer.java");
    }

    /** The ring-event stand-in on 127.0.0.1:4444, the access point of the portal data's tournament. */
    public static void startRings() {
        start(4444, "stubs/ring-server/RingServer.java");
    }

    private static synchronized void start(int port, String source) {
        if (open(port)) return;
        try {
            File log = new File("target", new File(source).getName() + ".log");
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", source)
                    .redirectErrorStream(true).redirectOutput(log).start();
            // The child process lives until the test JVM exits, not just until the calling class
            // finishes.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300 && !open(port); i++) Thread.sleep(100);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        assertTrue(source + " did not start", open(port));
    }

    private static boolean open(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most 60 seconds. */
    public static void idleUntil(BooleanSupplier done) {
        // 1200 rounds of 50 ms each give the 60-second limit. Each round runs whatever the
        // background threads have posted to the paused main looper since the last round.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // This keeps the interrupt flag set, so later sleeps return at once and the loop
                // goes on idling without pausing.
                Thread.currentThread().interrupt();
            }
        }
        // One last idle runs the callbacks still queued, whether the loop ended on success or on
        // timeout, before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
