/*
 * Shows the action bar again after the delay set by DialpadSlideListener, and does nothing if the
 * action bar has already been collected.
 */
package com.meldalio.joyn.calls.dialer.ui;

import android.support.v7.app.ActionBar;

final class ShowActionBarTask implements Runnable {

    final DialpadSlideListener listener;

    ShowActionBarTask(DialpadSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        ActionBar actionBar = listener.outer.actionBarRef.get();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
