/*
 * Starts a voice note when the mic button is long-pressed. It swaps the text input and media
 * button for the wave view, timer and clear button, opens a new AMR file, and schedules the
 * amplitude and timer runnables that keep the wave and seconds label updated until
 * MicTouchListener or the duration limit calls stopRecording.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import android.Manifest;
import android.view.View;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.core.files.FilePathUtils;
import timber.log.Timber;

final class MicLongClickListener implements View.OnLongClickListener {

    final PostCallActivity activity;

    MicLongClickListener(PostCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Nothing happens unless this returns true; request code 1 is used when permissions still
        // have to be asked for.
        if (activity.checkAndRequestPermissions(1, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            activity.audioWaveView.setVisibility(View.VISIBLE);
            activity.waveTimer.setVisibility(View.VISIBLE);
            activity.clearButton.setVisibility(View.VISIBLE);
            activity.input.setVisibility(View.GONE);
            activity.media.setVisibility(View.GONE);
            activity.audioWaveView.clearPoints();
            activity.waveTimer.setText("00");
            try {
                // recordingPath doubles as the "a voice note exists" marker that stopRecording and
                // the send button test.
                activity.recordingPath = FilePathUtils.getNewAmrAudioFilePath();
                activity.voiceRecorder.prepare(activity.recordingPath);
                activity.voiceRecorder.start();
                activity.recordStartTime = System.currentTimeMillis();
                // The first amplitude sample comes after 60 ms and the first timer tick after one
                // second, matching each runnable's own repost interval.
                activity.handler.postDelayed(activity.amplitudeRunnable, 60);
                activity.handler.postDelayed(activity.timerRunnable, 1000);
            } catch (Exception e) {
                Timber.i(e, "Could not start post call voice recording");
                Toast.makeText(activity, R.string.voice_note_recording_failed, Toast.LENGTH_SHORT).show();
                // If preparing or starting the recorder throws, the dialog is closed rather than
                // left in recording layout.
                activity.finish();
            }
            activity.recording = true;
        }
        return false;
    }
}
