/*
 * Every 60 ms, pushes the recorder's current amplitude into the wave view, redraws it and reposts
 * itself until stopRecording removes it.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

final class WaveformUpdateTask implements Runnable {
    final AudioRecordView recordView;

    WaveformUpdateTask(AudioRecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public final void run() {
        recordView.waveView.pushSample(recordView.recorder.getAmplitude());
        recordView.waveView.invalidate();
        recordView.handler.postDelayed(recordView.waveformTask, 60);
    }
}
