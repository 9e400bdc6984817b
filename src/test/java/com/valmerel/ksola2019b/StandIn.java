/*
 * Keeps one ApiServer in a static field, so a test can start it from a seed file and any tearDown
 * or finally block can stop it. start always stops the previous server first, and stop does
 * nothing when none is running, so calling it twice is harmless. idleUntil is the waiting loop
 * used wherever the app's work finishes outside the main thread.
 */
package com.valmerel.ksola2019b;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** Starts the API stand-in for a test and idles the main looper until the app's callbacks arrive. */
public final class StandIn {
    private static ApiServer server;

    public static ApiServer start() {
        return start(Paths.get("stubs/seed.json"));
    }

    public static ApiServer start(Path seed) {
        stop();
        server = new ApiServer(seed).start();
        return server;
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    public static void idleUntil(BooleanSupplier cond) {
        // Idles before each check so that callbacks posted to the main looper run; it polls every
        // 20 ms and fails after 15 s, and a condition that throws ends the wait with that
        // exception.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 15 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails instead of going on
                // early.
                throw new AssertionError(e);
            }
        }
    }
}
