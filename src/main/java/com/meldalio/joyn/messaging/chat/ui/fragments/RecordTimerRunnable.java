/*
 * Ticks once a second while a voice message is recorded: it shows the elapsed seconds and reposts
 * the fragment's second ticker, or it cancels the recording once the limit has been passed.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

final class RecordTimerRunnable implements Runnable {
    final ChatInputFragment fragment;

    RecordTimerRunnable(ChatInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Elapsed time in whole seconds, truncated: 65,400 ms gives 65, and %02d pads 5 to "05".
        final long timeDelta = (System.currentTimeMillis() - fragment.recordStartTime) / 1000;
        // A limit of 0 means no limit. With a limit of 60, the tick at 61 seconds cancels the
        // recording, and the ticker is not reposted.
        if (fragment.maxRecordDuration != 0 && timeDelta > fragment.maxRecordDuration) {
            fragment.cancelVoiceRecording();
        } else {
            fragment.waveTimer.setText(String.valueOf(String.format("%02d", timeDelta)));
            fragment.handler.postDelayed(fragment.secondTicker, 1000);
        }
    }
}
