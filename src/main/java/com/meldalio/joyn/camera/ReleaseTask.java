package com.meldalio.joyn.camera;

/** Notifies the ready listener, if one is set */
final class ReleaseTask implements Runnable {

    final CameraPreviewSession owner;

    /* package */ ReleaseTask(CameraPreviewSession owner) {
        this.owner = owner;
    }

    /**
     * The ready listener is optional, so this task does nothing when none is set.
     */
    @Override
    public final void run() {
        CameraPreviewSession.ReadyListener listener = owner.getReadyListener();
        if (listener != null) {
            listener.onReady();
        }
    }
}
