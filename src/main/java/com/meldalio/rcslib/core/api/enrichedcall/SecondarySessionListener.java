/*
 * Receives events from one secondary map session created by a reconnection. Received actions and
 * data are passed to the owning MapSessionManager, so actions reach its listener the same way as
 * those of the primary session. When the secondary session is aborted or closed by the remote
 * side, it is removed from the owner's secondarySessions while holding the owner's lock, which
 * stops selectSession from choosing it. Error, reconnection and start events are ignored.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSessionListener;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Actions;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.SharedMapSession;

import timber.log.Timber;

final class SecondarySessionListener implements CallShareDrawingSessionListener {
    final MapSessionManager owner;
    final SharedMapSession session;

    SecondarySessionListener(final MapSessionManager owner, final SharedMapSession session) {
        this.owner = owner;
        this.session = session;
    }

    public final void handleSessionAborted(int reason) {
        Timber.v("Secondary session aborted (reason " + reason + ")");
        synchronized (owner.lock) {
            owner.secondarySessions.remove(session);
        }
    }

    /**
     * Secondary actions go through the owner's conversion and listener notification.
     */
    public final void handleSessionActionsReceived(Actions actions) {
        owner.handleSessionActionsReceived(actions);
    }

    public final void handleSessionError(ImsServiceError imsServiceError) {

    }

    public final void handleSessionReceiveData(byte[] data, String dataMime) {
        owner.handleSessionReceiveData(data, dataMime);
    }

    public final void handleSessionReconnection(CallShareDrawingSession reconnectedSession) {

    }

    public final void handleSessionStarted() {

    }

    public final void handleSessionTerminatedByRemote() {
        Timber.v("Secondary session terminated by remote.");
        synchronized (owner.lock) {
            owner.secondarySessions.remove(session);
        }
    }
}
