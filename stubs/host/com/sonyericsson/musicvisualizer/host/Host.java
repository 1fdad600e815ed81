/*
 * The phone around the app, for the start and the tests: runs the main looper while real time
 * passes, so that the stand-in GL thread, the service connection's worker and the app's own
 * threads run as on a phone.
 */
package com.sonyericsson.musicvisualizer.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/**
 * Runs the phone's main looper.
 */
public final class Host {

    private static final long TICK_MS = 16;

    private Host() {
    }

    /**
     * Runs the main looper for a while, its clock moving with real time.
     *
     * @param millis how long
     */
    public static void run(long millis) {
        for (long passed = 0; passed < millis; passed += TICK_MS) {
            tick();
        }
    }

    /**
     * Runs the main looper until a condition holds, or until the time is up.
     *
     * @param millis how long at the most
     * @param condition the condition
     * @return whether the condition holds
     */
    public static boolean runUntil(long millis, java.util.function.BooleanSupplier condition) {
        for (long passed = 0; passed < millis && !condition.getAsBoolean(); passed += TICK_MS) {
            tick();
        }
        return condition.getAsBoolean();
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
        try {
            Thread.sleep(TICK_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
