/*
 * Runnable handed to the slide-away by hide. When run, it reports onMenuClosed to the menu
 * fragment's listener if that listener is still registered.
 */
package com.meldalio.joyn.camera.ui.fragments;

final class MenuHideRunnable implements Runnable {

    final CameraEnhancementsMenuFragment fragment;

    MenuHideRunnable(CameraEnhancementsMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.listener != null) {
            fragment.listener.onMenuClosed();
        }
    }
}
