package com.meldalio.joyn.camera;

import android.media.MediaRecorder;

/** Reports that the maximum file size has been reached */
final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

    final MediaRecorderVideoRecorder recorder;

    /* package */ RecorderInfoListener(MediaRecorderVideoRecorder videoRecorder) {
        this.recorder = videoRecorder;
    }

    @Override
    public final void onInfo(MediaRecorder mr, int what, int extra) {
        // Other info codes are ignored.
        if (android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == what) {
            if (null != recorder.callback) {
                // The listener is cleared after the first report, so onMaxFileSizeReached fires at
                // most once per recording. With no callback set, it stays attached.
                recorder.callback.onMaxFileSizeReached();
                // no further notifications are needed
                recorder.mediaRecorder.setOnInfoListener(null);
            }
        }
    }
}
