/*
 * Runnable that closes the dialer by calling finish on the DialerActivity it was built with, each
 * time it is run.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

final class DialerFinishRunnable implements Runnable {

    final DialerActivity activity;

    DialerFinishRunnable(DialerActivity activity_in) {
        super();
        activity = activity_in;
    }

    @Override
    public final void run() {
        activity.finish();
    }

}
