/*
 * Calls the listener's onTimeout once after a delay of limit milliseconds, on the Timer's
 * background thread. start schedules the current task, reset replaces it and restarts the
 * countdown, and stop ends the timer for good.
 */
package com.brasavik.rcs.utils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Timer;
import java.util.TimerTask;

public final class TimeoutController {
    private final long limit;
    private final Listener listener;
    private TimeoutTask task;
    private final Timer timer;

    public TimeoutController(long limit, Listener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.limit = limit;
        this.listener = listener;
        this.timer = new Timer();
        this.task = new TimeoutTask(this.listener);
    }

    public final long getLimit() {
        return this.limit;
    }

    public final Listener getListener() {
        return this.listener;
    }

    /**
     * A TimerTask can be scheduled only once, so the old task is cancelled and a fresh one
     * scheduled; calling start twice without reset makes Timer.schedule throw
     * IllegalStateException.
     */
    public final void reset() {
        this.task.cancel();
        this.task = new TimeoutTask(this.listener);
        start();
    }

    public final void start() {
        this.timer.schedule(this.task, this.limit);
    }

    public final void stop() {
        this.task.cancel();
        // Once the Timer is cancelled, a later start or reset throws IllegalStateException.
        this.timer.cancel();
    }

    public interface Listener {
        void onTimeout();
    }

    private static final class TimeoutTask extends TimerTask {
        private final Listener listener;

        public TimeoutTask(Listener listener) {
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            this.listener = listener;
        }

        public final Listener getListener() {
            return this.listener;
        }

        public final void run() {
            this.listener.onTimeout();
        }
    }
}
