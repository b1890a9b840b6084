/*
 * Watches one secondary sketch session for its controller. Incoming data and drawing actions are
 * passed straight to the controller. An abort or a remote termination removes the session from the
 * controller's secondary list, so the controller stops selecting it. Errors, starts and
 * reconnections are ignored.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSessionListener;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Actions;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.SharedSketchSession;
import timber.log.Timber;

final class SecondarySessionListener2 implements CallShareDrawingSessionListener {
    final SketchSessionController owner;
    final SharedSketchSession session;

    SecondarySessionListener2(SketchSessionController owner, SharedSketchSession session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public final void handleSessionAborted(int reason) {
        Timber.d("Secondary session aborted (reason " + reason + ")", new Object[0]);
        synchronized (this.owner.lock) {
            // The removal takes the controller's lock because the controller scans and iterates
            // this same list under that lock.
            this.owner.secondarySessions.remove(this.session);
        }
    }

    @Override
    public final void handleSessionError(ImsServiceError error) {
    }

    @Override
    public final void handleSessionReceiveData(byte[] data, String role) {
        this.owner.handleSessionReceiveData(data, role);
    }

    @Override
    public final void handleSessionStarted() {
    }

    @Override
    public final void handleSessionTerminatedByRemote() {
        Timber.d("Secondary session terminated by remote.", new Object[0]);
        synchronized (this.owner.lock) {
            // This is the same removal as on abort. If the session is no longer in the list, the
            // list is left unchanged.
            this.owner.secondarySessions.remove(this.session);
        }
    }

    @Override
    public final void handleSessionActionsReceived(Actions actions) {
        this.owner.handleSessionActionsReceived(actions);
    }

    @Override
    public final void handleSessionReconnection(CallShareDrawingSession session) {
    }
}
