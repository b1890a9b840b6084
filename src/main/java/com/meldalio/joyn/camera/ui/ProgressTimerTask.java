/*
 * Periodic TimerTask that asks a ProgressSource for a fraction and a completion flag. It forwards
 * these to an optional listener together with the milliseconds since construction. One source
 * derives progress from a growing file's size, the other from wall-clock time against a target
 * duration. Each run reports either onComplete or onProgress, never both, and listeners are called
 * on the Timer's thread. The task does not cancel itself, so onComplete repeats on every later run
 * until the owner cancels it.
 */
package com.meldalio.joyn.camera.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.TimerTask;
import kotlin.jvm.internal.Intrinsics;

/**
 * Timer task to calculate the progress of an activity
 *
 * @param monitor the object which values we monitor for progress
 */
public final class ProgressTimerTask extends TimerTask {
    public static final Companion companion = new Companion((byte) 0);
    /**
     * Started in the constructor, so elapsed time counts from construction, not from the first
     * run.
     */
    private Stopwatch timer;
    /**
     * getProgress is called only when a listener is set. That matters for FileProgressSource,
     * whose getProgress updates its counters.
     */
    private ProgressListener listener;
    private final ProgressSource monitor;

    public ProgressTimerTask(ProgressSource monitor) {
        Intrinsics.checkParameterIsNotNull(monitor, "monitor");
        this.monitor = monitor;
        timer = new Stopwatch();
        timer.start();
    }

    public final void setListener(@Nullable ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (this.monitor.isComplete()) {
            ProgressListener progressListener = this.listener;
            if (progressListener != null) {
                progressListener.onComplete();
                return;
            }
            return;
        }
        ProgressListener progressListener2 = this.listener;
        if (progressListener2 != null) {
            progressListener2.onProgress(new Progress(this.monitor.getProgress(), this.timer.elapsedMillis()));
        }
    }

    /**
     * Values to monitor for progress
     */
    public interface ProgressSource {
        float getProgress();

        boolean isComplete();
    }

    /**
     * Monitors progress based on the size of a file being recorded.
     *
     * @param file          the file which size we need to monitor
     * @param targetSeconds the length in seconds of the recording
     */
    public static final class FileProgressSource implements ProgressSource {
        private long lastUnits;
        private long stalledCount;
        private final File file;
        private final long targetSeconds;
        private final int unitDivisor;

        public FileProgressSource(File file, long targetSeconds) {
            Intrinsics.checkParameterIsNotNull(file, "file");
            this.file = file;
            this.targetSeconds = targetSeconds;
            this.unitDivisor = 1000;
        }

        @Override
        public final float getProgress() {
            // The size in thousands of bytes is compared with targetSeconds as if it were seconds.
            // For example, 5,400 bytes gives 5.
            long units = this.file.length() / (long) this.unitDivisor;
            // If the size has not grown since the last call, the counter still advances by one per
            // call. Otherwise it becomes the larger of itself and the new size. With target 10,
            // sizes 3, 3, 3, 4 give counters 3, 4, 5, 5 and progress 0.3, 0.4, 0.5, 0.5. Because
            // lastUnits starts at 0, an empty file counts up too.
            if (this.lastUnits == units) {
                this.stalledCount++;
            } else {
                this.stalledCount = Math.max(this.stalledCount, units);
            }
            this.lastUnits = units;
            // Not clamped, so the result can exceed 1. A targetSeconds of 0 yields infinity, or
            // NaN when the counter is also 0.
            return ((float) this.stalledCount) / ((float) this.targetSeconds);
        }

        @Override
        public final boolean isComplete() {
            // Depends only on the real file size, not the counter, so progress can read below 1 at
            // completion or above 1 before it.
            return (this.file.length() / ((long) this.unitDivisor)) >= this.targetSeconds;
        }
    }

    /**
     * Monitors progress based on system time
     */
    public static final class TimerProgressSource implements ProgressSource {
        /**
         * the target duration for the progress to be complete
         */
        private final long durationMillis;
        private final Stopwatch timer;

        public TimerProgressSource(Stopwatch timer, long durationMillis) {
            Intrinsics.checkParameterIsNotNull(timer, "timer");
            this.timer = timer;
            this.durationMillis = durationMillis;
            // Resets the given stopwatch's start, which affects anyone else using the same
            // instance.
            timer.start();
        }

        @Override
        public final float getProgress() {
            // For example, 1,500 ms elapsed of a 3,000 ms duration gives 0.5. Past the duration
            // the value exceeds 1.
            return ((float) this.timer.elapsedMillis()) / ((float) this.durationMillis);
        }

        @Override
        public final boolean isComplete() {
            return this.timer.elapsedMillis() >= this.durationMillis;
        }
    }

    /**
     * Value object to hold progress information
     */
    public static final class Progress {
        private final long elapsedTime;
        private final float value;

        public Progress(float value, long elapsedTime) {
            this.value = value;
            this.elapsedTime = elapsedTime;
        }

        public final float getValue() {
            return this.value;
        }

        public final long getElapsedTime() {
            return this.elapsedTime;
        }

        @Override
        public final boolean equals(Object other) {
            if (this != other) {
                if (other instanceof Progress) {
                    Progress that = (Progress) other;
                    // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0,
                    // which matches the floatToIntBits bits used in hashCode.
                    if (Float.compare(this.value, that.value) == 0) {
                        if (this.elapsedTime == that.elapsedTime) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Folds the 64-bit elapsed time into 32 bits by xoring its halves.
            return (Float.floatToIntBits(this.value) * 31) + ((int) (this.elapsedTime ^ (this.elapsedTime >>> 32)));
        }

        @Override
        public final String toString() {
            return "Progress(progress=" + this.value + ", elapsedTime=" + this.elapsedTime + ")";
        }
    }

    public interface ProgressListener {
        void onComplete();

        void onProgress(@NonNull Progress progress);
    }

    /**
     * Simple stopwatch to measure elapsed time
     */
    public static final class Stopwatch {
        private long startTime;

        public Stopwatch() {
        }

        public final void start() {
            // Wall-clock time, so a device clock change shifts elapsed values and can make them
            // negative.
            this.startTime = System.currentTimeMillis();
        }

        public final long elapsedMillis() {
            return System.currentTimeMillis() - this.startTime;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
