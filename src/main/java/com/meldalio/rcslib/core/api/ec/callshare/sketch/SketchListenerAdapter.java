/*
 * Gives every SketchListener callback an empty body, so a subclass overrides only the session
 * events it needs. Any callback it leaves alone silently drops that event, including errors and
 * aborts.
 */
package com.meldalio.rcslib.core.api.ec.callshare.sketch;

import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.SketchAction;

/**
 * An adapter implementation of {@link SketchListener}.
 *
 */
public abstract class SketchListenerAdapter implements SketchListener {

    @Override
    public void onReconnected(final String sessionId) {
        // NOP
    }

    @Override
    public void onAborted(final int reason) {
        // NOP
    }

    @Override
    public void onError(final int errorCode) {
        // NOP
    }

    @Override
    public void onStarted() {
        // NOP
    }

    @Override
    public void onActionsReceived(final SketchAction[] actions) {
        // NOP
    }

    @Override
    public void onEnded() {
        // NOP
    }
}
