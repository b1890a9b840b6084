/*
 * Runs on the session's main-thread handler after the camera opens, starting the preview and then
 * telling the session's listener which camera is ready.
 */
package com.meldalio.joyn.camera;

final class CameraReadyTask implements Runnable {
    final CameraPreviewSession session;
    final CameraProvider.CameraFacing camera;

    CameraReadyTask(CameraPreviewSession session, CameraProvider.CameraFacing camera) {
        this.session = session;
        this.camera = camera;
    }

    @Override
    public final void run() {
        CameraControl cameraManager;
        cameraManager = CameraPreviewSession.getCameraManager(session);
        // The preview is started before the listener hears of readiness, so onCameraReady sees a
        // previewing camera.
        cameraManager.startPreview();
        CameraPreviewSession.getListener(session).onCameraReady(camera);
    }
}
