/*
 * Wraps a session config with its controller so that running the task later opens the camera with
 * that config.
 */
package com.meldalio.joyn.camera;

/** Applies camera session config */
final class ApplyRequestTask implements Runnable {

    final CameraSessionConfig request;
    final Camera2Controller owner;

    /* package */ ApplyRequestTask(Camera2Controller owner, CameraSessionConfig request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        owner.openCamera(request);
    }
}
