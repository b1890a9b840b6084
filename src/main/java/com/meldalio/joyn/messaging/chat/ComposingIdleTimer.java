package com.meldalio.joyn.messaging.chat;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.messaging.ChatClient;

import java.util.Date;
import timber.log.Timber;

/**
 * Timer for controlling idle time when the user writes its message in a chat conversation.
 *
 */
public final class ComposingIdleTimer extends Thread {

    /** Chat identifier. */
    private ChatClient chatInfo = null;

    /** Time stamp when last Thread ACTIVATION or NON IDLE was setup. */
    private volatile long lastActivityTime = 0L;

    /** Thread is running. */
    private volatile boolean running = false;

    /** Composing state is active. */
    private volatile boolean composing = false;

    /**
     * lastActivityTime starts at 0 and composing at false, so nothing is sent until resetIdleTimer
     * has been called.
     */
    public ComposingIdleTimer(final ChatClient chatInfo) {
        this.chatInfo = chatInfo;
    }

    /**
     * Set start time of the idle timeout.
     *
     * @param timeMillis Time in milliseconds.
     */
    public final void setStartTime(final long timeMillis) {
        lastActivityTime = timeMillis;
        Timber.v("Start time is set.");
    }

    /**
     * Returns if timer thread is running.
     *
     * @return True if thread is running.
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Stop timer thread.
     */
    public final void stopTimer() {
        // Only clears the flag; the loop exits after its current sleep, within about 200 ms.
        running = false;
    }

    /**
     * Returns if timer thread is idle or not.
     */
    public final boolean isComposing() {
        return composing;
    }

    /**
     * Reset is composing status and thread is non idle again.
     */
    public final void resetIdleTimer() {
        composing = true;
        Timber.d("ComposingIdleTimer is activated again.");
        // Every call pushes the deadline back; the idle notification goes out 15 s after the last
        // call.
        lastActivityTime =  new Date().getTime();
    }

    /**
     * Pause timer thread (is composing mode is on hold).
     */
    public final void pauseIdleTimer() {
        composing = false;
        Timber.d("ComposingIdleTimer is deactivated.");
    }

    @Override
    public final void run() {

        running = true;
        Timber.d("ComposingIdleTimer is started now.");

        while (running) {

            // If lastActivityTime is still 0 the delta is huge, but this has no effect while
            // composing is false.
            final long deltaInMillis = (new Date().getTime() - lastActivityTime);


            // Polled every 200 ms, so the idle notification is sent between 15 and about 15.2
            // seconds after the last activity.
            try {
                // send 'is composing idle' after 15 seconds of no activity
                if (composing && (deltaInMillis >= 15 * 1000)) { //  15 sec.
                    // Cleared before sending so only one idle notification goes out per composing
                    // period; the next pass then sleeps.
                    composing = false;
                    Timber.d("Send 'is composing idle' after time out.");

                    RcsApplication.getRcsComponent().getChatManager().sendComposingIdle(chatInfo);

                } else {
                    // sleep for 200 milliseconds
                    Thread.sleep(200);
                }
            } catch (final InterruptedException e) {

                // An interrupt ends the loop at once rather than waiting for the next check of the
                // flag.
                running = false;

                Timber.w("ComposingIdleTimer is canceld on InterruptedException.");
            }
        }

        Timber.d("ComposingIdleTimer is stopped now.");
    }
}
