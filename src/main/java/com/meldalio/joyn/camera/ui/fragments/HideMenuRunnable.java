/*
 * Hides the enhancements menu when run, passing false to its hide method, and does nothing if the
 * fragment has no menu at that moment.
 */
package com.meldalio.joyn.camera.ui.fragments;

final class HideMenuRunnable implements Runnable {
    final CameraFragment owner;

    HideMenuRunnable(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void run() {
        CameraEnhancementsMenuFragment enhancementsMenu = this.owner.getEnhancementsMenu();
        if (enhancementsMenu != null) {
            enhancementsMenu.hide(false);
        }
    }
}
