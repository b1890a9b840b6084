/*
 * Rebuilds the capture session as a preview restart when run, unless the controller is already
 * closed or closing.
 */
package com.meldalio.joyn.camera;

final class PreviewRestartTask implements Runnable {

    final Camera2Controller owner;

    /* package */ PreviewRestartTask(Camera2Controller controller) {
        owner = controller;
    }

    @Override
    public final void run() {
        if (owner.state.isClosedOrClosing()) {
            // skip preview start
            return;
        }
        owner.createCaptureSession(true);
    }
}
