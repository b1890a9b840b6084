package com.meldalio.joyn.calls.incall.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.meldalio.joyn.ActivityTracker2;
import com.meldalio.rcslib.calls.CallIntents;

import timber.log.Timber;

/**
 * Monitor that helps to broadcast visibility of send and share options during in-call session (all available share options are visible or not).
 * If visibility changes, the new state is broadcasted to the UI that can react accordingly.
 */
public final class ShareOptionsVisibilityMonitor extends Thread {

    /** {@link VisibilityBroadcaster}. */
    public static final VisibilityBroadcaster broadcaster = new VisibilityBroadcaster();

    /** If true, call UI is currently visible; otherwise false. */
    private boolean visible;
    /** If true, there was a change to the call UI visibility not yet transmitted. */
    private boolean updatePending;
    /** {@link Context}. */
    private final Context context;

    /**
     * Constructor.
     */
    public ShareOptionsVisibilityMonitor(final Context pContext) {
        super();
        context = pContext;
        // Starts as visible, so a first hidden sample counts as a change.
        visible = true;
        setPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Broadcast the current visibility of the call UI.
     */
    public static final void broadcastCurrentVisibility(final Context pContext) {
        VisibilityBroadcaster.broadcastCurrentVisibility(pContext);
    }

    @Override
    public final synchronized void start() {
        super.start();
    }

    @Override
    public final void interrupt() {
        super.interrupt();
    }

    @Override
    public final void run() {
        // Sends the real state once at start, before any change is tracked.
        VisibilityBroadcaster.broadcastCurrentVisibility(context);
        while (!Thread.currentThread().isInterrupted()) {
            final boolean cur = ActivityTracker2.hasVisibleActivity();
            if (visible != cur) {
                visible = cur;
                // The broadcast is deferred until after the next sleep: 100 ms after a change to
                // visible, 500 ms after a change to hidden.
                updatePending = true;
                Timber.d("Visibility changed", new Object[0]);
            }
            try {
                // Wait longer while a change to hidden is pending, so that momentary
                // background states can be ignored.
                Thread.sleep((updatePending && !visible) ? 500 : 100);
            } catch (final InterruptedException e) {
                // Catching the exception clears the interrupt flag, so breaking is needed or the
                // loop would keep running.
                break;
            }
            if (updatePending) {
                if (visible || !ActivityTracker2.hasVisibleActivity()) {
                    // Sends the state sampled before the sleep and clears the pending flag.
                    VisibilityBroadcaster.broadcastVisibility(context, cur);
                    updatePending = false;
                } else {
                    Timber.i("App was momentarily in background. Ignore update.");
                }
            }
        }
        // Report "visible" when monitoring stops.
        VisibilityBroadcaster.broadcastVisibility(context, true);
    }

    /**
     * Broadcaster that can propagate new visibility of call and share UI.
     */
    public static final class VisibilityBroadcaster {

        /**
         * Constructor.
         */
        private VisibilityBroadcaster() {
            // Nothing to do.
        }

        /**
         * Broadcast the visibility of the call UI, taken from the visibility of activities.
         * 
         * @param pContext Context
         */
        public static void broadcastCurrentVisibility(final Context pContext) {
            // Samples activity visibility at call time, which may differ from the monitor's last
            // sent state.
            final boolean cur = ActivityTracker2.hasVisibleActivity();
            sendVisibilityIntent(pContext, cur);
        }

        /**
         * Broadcast the given call UI visibility.
         * 
         * @param pContext The {@link Context}.
         * @param pVisible The call UI visibility.
         */
        public static final void broadcastVisibility(final Context pContext, final boolean pVisible) {
            sendVisibilityIntent(pContext, pVisible);
        }

        /**
         * Send a foreground intent.
         */
        private static void sendVisibilityIntent(final Context pContext, final boolean pVisible) {
            // LocalBroadcastManager delivers only inside this process, to receivers registered
            // through it.
            Intent intent = CallIntents.createForegroundIntent(pVisible);
            LocalBroadcastManager.getInstance(pContext).sendBroadcast(intent);
        }
    }
}
