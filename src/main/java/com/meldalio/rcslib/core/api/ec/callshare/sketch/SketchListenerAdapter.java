package com.meldalio.rcslib.core.api.ec.callshare.sketch;

import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.SketchAction;

/**
 * An adapter implementation of {@link SketchListener}.
 *
 */
public abstract class SketchListenerAdapter implements SketchListener {

    /**
     * Every callback in this adapter is empty, so a subclass overrides only the events it handles
     * and ignores the rest.
     */
    @Override
    public void onTitleChanged(final String title) {
        // NOP
    }

    @Override
    public void onColorChanged(final int color) {
        // NOP
    }

    @Override
    public void onBackgroundColorChanged(final int color) {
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
