/*
 * Background task that rejects the overlay's sketch session. Any exception, including one from a
 * session field left null, is caught and logged, so nothing propagates out of run.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import timber.log.Timber;

final class SketchRejectTask implements Runnable {

    final SharedSketchAcceptDialogFragment fragment;

    SketchRejectTask(SharedSketchAcceptDialogFragment sharedSketchAcceptDialogFragment) {
        this.fragment = sharedSketchAcceptDialogFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.fragment.sketchSession.reject();
        } catch (Exception e) {
            Timber.i(e, "Fail to reject the image share");
        }
    }
}
