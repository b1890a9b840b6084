package com.meldalio.joyn.common.ui;

/**
 * Listener to be notified about visibility changes
 */
public interface VisibilityListener {

    /** Callback when shown */
    void show();

    /** Callback when hidden */
    void hide();
}
