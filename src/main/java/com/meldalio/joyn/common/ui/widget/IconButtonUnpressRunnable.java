/*
 * Runnable that sets the held IconButton's pressed state to false each time it runs.
 */
package com.meldalio.joyn.common.ui.widget;

final class IconButtonUnpressRunnable implements Runnable {

    final IconButton button;

    IconButtonUnpressRunnable(IconButton button) {
        this.button = button;
    }

    @Override
    public final void run() {
        this.button.setPressed(false);
    }
}
