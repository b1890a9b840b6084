package com.meldalio.rcslib.utils;

/**
 * Callback interface for start and stop events.
 */
public interface LifecycleCallback {
    /**
     * Called on start.
     */
    public void onStart();

    /**
     * Called on stop.
     */
    public void onStop();
}
