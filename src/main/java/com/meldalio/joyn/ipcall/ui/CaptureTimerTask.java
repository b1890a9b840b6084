/*
 * Runnable that carries one elapsed-time sample from the controller's ElapsedTimeTask. It applies
 * that sample to the capture button and stops recording once the limit is passed.
 */
package com.meldalio.joyn.ipcall.ui;

final class CaptureTimerTask implements Runnable {
    final IpCallViewController.ElapsedTimeTask owner;
    final long elapsedMillis;

    CaptureTimerTask(IpCallViewController.ElapsedTimeTask owner_, long elapsedMillis_) {
        owner = owner_;
        elapsedMillis = elapsedMillis_;
    }

    @Override
    public final void run() {
        // stop once the capture has lasted more than ten seconds
        if (elapsedMillis > 10000 && owner.controller.captureHeld) {
            owner.controller.stopRecording();
        }
        // Reads captureHeld again after the possible stop call, so progress is set only if the
        // flag is still true. For example, at 10001 ms recording stops first, then progress
        // updates only if the flag is still set.
        if (owner.controller.captureHeld) {
            owner.controller.ipCallCaptureButton.setProgress(elapsedMillis);
        }
    }
}
