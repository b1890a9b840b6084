/*
 * Pushes the recorder's current amplitude into the wave view and redraws it every 60 ms, reposting
 * itself until stopRecording or onDestroy removes it.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

final class WaveAmplitudeRunnable implements Runnable {

    final PostCallActivity activity;

    WaveAmplitudeRunnable(PostCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.audioWaveView.pushSample(activity.voiceRecorder.getAmplitude());
        activity.audioWaveView.invalidate();
        activity.handler.postDelayed(activity.amplitudeRunnable, 60);
    }
}
