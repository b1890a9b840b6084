package com.meldalio.rcslib.calls;

import android.os.SystemClock;

public final class CallTimer {

    private long startTime;
    private long elapsedOffset = 0;

    /**
     * Instantiates a new clock.
     */
    public CallTimer() {
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Gets the seconds elapsed since the clock's start time.
     *
     * @return the seconds
     */
    public final long getElapsedSeconds() {
        return (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    /**
     * Gets the start time of the clock.
     *
     * @return the start time
     */
    public final long getStartTime() {
        return this.startTime;
    }
}
