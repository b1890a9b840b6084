/*
 * Passes legacy recorder events to the config's video listener when both the config and the
 * listener exist. A start becomes onVideoRecordingStarted, and reaching the size limit is reported
 * as a finished recording, with a Uri parsed from the recorder's output path.
 */
package com.meldalio.joyn.camera;

import android.net.Uri;
import timber.log.Timber;

final class RecordingStateListener implements VideoRecorder.RecorderCallback {

    final CameraController owner;

    /* package */ RecordingStateListener(CameraController controller) {
        owner = controller;
    }

    @Override
    public final void onRecordingStarted() {
        if (null != owner.config) {
            if (null != owner.config.videoRecordedListener) {
                owner.config.videoRecordedListener.onVideoRecordingStarted();
            }
        }
    }

    @Override
    public final void onMaxFileSizeReached() {
        Timber.d("Max video file size reached!");
        if (null != owner.config) {
            if (null != owner.config.videoRecordedListener) {
                owner.config.videoRecordedListener.onVideoRecorded(Uri.parse(owner.videoRecorder.getOutputPath()));
            }
        }
    }
}
