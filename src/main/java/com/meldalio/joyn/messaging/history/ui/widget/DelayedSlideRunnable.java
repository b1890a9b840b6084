/*
 * Posted after a hide animation ends, it shows the info box again with the type carried by the
 * listener.
 */
package com.meldalio.joyn.messaging.history.ui.widget;

final class DelayedSlideRunnable implements Runnable {

    final HideAnimatorListener listener;

    DelayedSlideRunnable(HideAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.infoBox.show(listener.position);
    }
}
