/*
 * Listens to a shared sketch session for the accept overlay and records the outcome in the
 * fragment's resultCode. Errors, aborts and remote ends store 94 or 95. Aborts and ends also close
 * the overlay through the fragment's callback, while start and received actions are only logged.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListenerAdapter;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.SketchAction;
import timber.log.Timber;

final class SharedSketchEventHandler extends SketchListenerAdapter {

    final SharedSketchAcceptDialogFragment fragment;

    SharedSketchEventHandler(SharedSketchAcceptDialogFragment sharedSketchAcceptDialogFragment) {
        this.fragment = sharedSketchAcceptDialogFragment;
    }

    @Override // com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListenerAdapter
    public final void onError(int i) {
        Timber.d("Handle incoming event SharingError");
        // Error code 102 stores 95, the same value as a remote end; any other error stores 94, the
        // same value as an abort. Errors do not close the overlay.
        if (i == 102) {
            this.fragment.resultCode = 95;
        } else {
            this.fragment.resultCode = 94;
        }
    }

    @Override // com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListenerAdapter
    public final void onActionsReceived(SketchAction[] sketchActionArr) {
        Timber.d("Handle incoming event Actions received");
    }

    @Override // com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListenerAdapter
    public final void onAborted(int i) {
        Timber.d("Handle incoming event SessionAborted. Reason: %s", Integer.valueOf(i));
        this.fragment.resultCode = 94;
        this.fragment.callback.onOverlayClosed();
    }

    @Override // com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListenerAdapter
    public final void onEnded() {
        Timber.d("Handle incoming event SessionTerminatedByRemote");
        this.fragment.resultCode = 95;
        this.fragment.callback.onOverlayClosed();
    }

    @Override // com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListenerAdapter
    public final void onStarted() {
        Timber.d("Handle incoming event SessionStarted");
    }
}
