/*
 * Once-per-second tick for AudioRecordView. It shows whole elapsed seconds and reposts itself, or
 * stops recording and reports onTimeout once the limit is passed.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

final class RecordingTimerTask implements Runnable {
    final AudioRecordView recordView;

    RecordingTimerTask(AudioRecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public final void run() {
        long duration = (System.currentTimeMillis() - recordView.recordStartTime) / 1000;

        // The comparison is strict: with maxDuration 30, a tick at 30.4 s still shows "30", and
        // the next tick, near 31 s, times out.
        if (duration > recordView.maxDuration) {
            recordView.stopRecording();

            if (recordView.listener != null) {
                recordView.listener.onTimeout();
            }

        } else {
            recordView.timerText.setText(String.valueOf(String.format("%02d", duration)));
            recordView.handler.postDelayed(recordView.timerTask, 1000);
        }
    }
}
