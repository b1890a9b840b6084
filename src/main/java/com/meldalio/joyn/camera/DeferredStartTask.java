/*
 * Starts the camera manager's preview when run; OutgoingVideoRecorder queues it in pendingTasks
 * while the camera is not ready.
 */
package com.meldalio.joyn.camera;

/** Starts preview */
final class DeferredStartTask implements Runnable {

    final OutgoingVideoRecorder owner;

    /* package */ DeferredStartTask(OutgoingVideoRecorder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.cameraManager.startPreview();
    }
}
