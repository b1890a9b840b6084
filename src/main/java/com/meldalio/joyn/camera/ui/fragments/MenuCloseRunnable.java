/*
 * Runnable handed to the menu's slide-away by close. When run, it reports onMenuClosed to the menu
 * fragment's listener, if one is still set.
 */
package com.meldalio.joyn.camera.ui.fragments;

final class MenuCloseRunnable implements Runnable {

    final CameraEnhancementsMenuFragment fragment;

    @Override
    public final void run() {
        if (fragment.listener != null) {
            fragment.listener.onMenuClosed();
        }

    }

    MenuCloseRunnable(CameraEnhancementsMenuFragment fragment) {
        this.fragment = fragment;
    }
}
