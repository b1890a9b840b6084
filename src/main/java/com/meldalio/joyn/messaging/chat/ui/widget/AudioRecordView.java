/*
 * Runs the voice-note recording panel. startRecording shows the panel, records to a fresh audio
 * file and posts two self-repeating runnables on a Handler bound to the constructing thread's
 * looper: a waveform sampler every 60 ms and a seconds timer that ends the recording once
 * maxDuration is passed. Those runnables and the send and cancel listeners read this class's
 * package-private fields directly. stopRecording halts the recorder and removes both runnables.
 * release does the same and then drops the view, handler and listener references.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.AudioRecorder;
import com.meldalio.joyn.common.ui.widget.IconButton;
import com.meldalio.rcslib.core.files.FilePathUtils;

public final class AudioRecordView {
    Handler handler = new Handler();
    private View rootView;
    TextView timerText;
    AudioWaveView waveView;
    private IconButton sendButton;
    private IconButton cancelButton;
    AudioRecorder recorder = AudioRecorder.create();
    String recordingPath;
    long recordStartTime;
    Runnable timerTask = new RecordingTimerTask(this);
    Runnable waveformTask = new WaveformUpdateTask(this);
    RecordingListener listener;
    /**
     * In seconds, because RecordingTimerTask compares it with whole elapsed seconds. It is read
     * once per instance, when the view is built.
     */
    int maxDuration = RcsSettings.getInstance().getMaxRramDuration();
    private boolean recording;

    public interface RecordingListener {
        void onSend(String path);
        void onCancel();
        void onTimeout();
    }

    public AudioRecordView(View view) {
        rootView = view;
        timerText = (TextView) view.findViewById(R.id.chat_input_wave_timer);
        waveView = (AudioWaveView) view.findViewById(R.id.chat_input_wave_view);
        cancelButton = (IconButton) view.findViewById(R.id.chat_input_wave_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        sendButton = (IconButton) view.findViewById(R.id.chat_input_wave_send);
        sendButton.setOnClickListener(new SendClickListener(this));
    }

    public final void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public final boolean startRecording() {
        rootView.setVisibility(View.VISIBLE);
        waveView.clearPoints();
        // Matches the two-digit format the timer writes on each tick.
        timerText.setText("00");

        try {
            // Each start gets a new file path, and the send and cancel listeners both act on
            // whichever path is current.
            recordingPath = FilePathUtils.getNewAudioFilePath();
            recorder.prepare(recordingPath);
            recorder.start();

            recordStartTime = System.currentTimeMillis();
            recording = true;

            // Each task reposts itself, so these two posts start both loops, and the first timer
            // tick lands one second in.
            handler.postDelayed(waveformTask, 60);
            handler.postDelayed(timerTask, 1000);

            return true;
        } catch (Exception e) {
            Toast.makeText(rootView.getContext(), R.string.voice_note_recording_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public final void stopRecording() {
        recorder.stop();
        recording = false;

        handler.removeCallbacks(waveformTask);
        handler.removeCallbacks(timerTask);
    }

    public final void hideView() {
        rootView.setVisibility(View.GONE);
        sendButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        waveView.clearPoints();
        waveView.invalidate();
    }

    public final void showButtons() {
        sendButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public final boolean isRecording() {
        return recording;
    }

    public final void release() {
        // Must run before handler is nulled, because it needs the handler to remove the pending
        // tasks.
        stopRecording();
        rootView = null;
        timerText = null;
        waveView = null;
        handler = null;
        listener = null;
    }
}
