/*
 * On the max file size event, it stops recording unless the controller is closing or closed. It
 * then detaches itself from the recorder, so the event is handled at most once.
 */
package com.meldalio.joyn.camera;

import android.media.MediaRecorder;

/**
 * Stops video recording when the maximum file size has been reached.
 */
final class RecordingInfoListener implements android.media.MediaRecorder.OnInfoListener {

    final Camera2Controller owner;

    /* package */ RecordingInfoListener(Camera2Controller controller) {
        owner = controller;
    }

    @Override
    public final void onInfo(MediaRecorder mr, int what, int extra) {
        if (android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == what) {
            if (!owner.state.isClosedOrClosing()) {
                owner.stopVideoRecording(false);
            }
            // Detached even when no stop was made.
            owner.mediaRecorder.setOnInfoListener(null);
        }
    }
}
