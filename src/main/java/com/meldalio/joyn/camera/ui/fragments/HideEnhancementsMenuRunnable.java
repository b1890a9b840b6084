package com.meldalio.joyn.camera.ui.fragments;

/**
 * Runnable that asks the preview fragment for its enhancements menu and shows it, doing nothing
 * when the fragment returns no menu.
 */
final class HideEnhancementsMenuRunnable implements Runnable {

    final PreviewFragment fragment;

    HideEnhancementsMenuRunnable(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CameraEnhancementsMenuFragment menu = PreviewFragment.getEnhancementsMenu(this.fragment);
        if (menu != null) {
            menu.show();
        }
    }
}
