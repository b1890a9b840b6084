/*
 * Tells whether enough time has passed since the previous call in each of four independent slots,
 * so repeated notifications can be throttled. Each check stores the current elapsedRealtime and
 * returns true only if more than 1500 ms (5000 / 10 * 3) separates it from the last call in the
 * same slot.
 */
package com.meldalio.joyn.notifications;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Simple class to do early rate limiting for showing a notification.
 */
public final class RateLimiter {

    /**
     * Starting at 0 makes the first check compare against boot time, so it returns true unless the
     * device booted less than 1.5 s ago.
     */
    private long lastTimeA = 0;
    private long lastTimeB = 0;
    private long lastTimeC = 0;
    private long lastTimeD = 0;

    protected final boolean checkSlotA() {
        // calculate elapsed time
        long elapsed = lastTimeA;
        // The timestamp is stored even when the check fails, so calls spaced 1 s apart keep
        // returning false until a gap longer than 1.5 s occurs.
        lastTimeA = SystemClock.elapsedRealtime();
        elapsed = lastTimeA - elapsed;

        return elapsed > TimeUnit.SECONDS.toMillis(5) / 10 * 3;
    }

    protected final boolean checkSlotB() {
        // calculate elapsed time
        long elapsed = lastTimeB;
        lastTimeB = SystemClock.elapsedRealtime();
        elapsed = lastTimeB - elapsed;

        return elapsed > TimeUnit.SECONDS.toMillis(5) / 10 * 3;
    }

    protected final boolean checkSlotC() {
        // calculate elapsed time
        long elapsed = lastTimeC;
        lastTimeC = SystemClock.elapsedRealtime();
        elapsed = lastTimeC - elapsed;

        return elapsed > TimeUnit.SECONDS.toMillis(5) / 10 * 3;
    }

    protected final boolean checkSlotD() {
        // calculate elapsed time
        long elapsed = lastTimeD;
        lastTimeD = SystemClock.elapsedRealtime();
        elapsed = lastTimeD - elapsed;

        return elapsed > TimeUnit.SECONDS.toMillis(5) / 10 * 3;
    }
}
