/*
 * Every 60 ms, feeds the recorder's current amplitude into the waveform view, redraws it and
 * reposts the fragment's wave ticker, which gives about 16 samples a second.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

final class WaveUpdateRunnable implements Runnable {
    final ChatInputFragment fragment;

    WaveUpdateRunnable(ChatInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.wave.pushSample(fragment.recorder.getAmplitude());
        fragment.wave.invalidate();
        fragment.handler.postDelayed(fragment.waveTicker, 60);
    }
}
