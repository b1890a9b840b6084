/*
 * Accepts an incoming reconnect of a shared map session for a parent session that allows
 * reconnection. The invitation is accepted during construction and action sequence numbers are
 * drawn from the parent. When the session starts, each listener of the parent receives this
 * session through handleSessionReconnection.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.map;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSessionListener;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

public class TerminatingReconnectSharedMapSession extends TerminatingSharedMapSession {

    private SharedMapSession parentSession;

    public TerminatingReconnectSharedMapSession(EnrichedCallingService enrichedCallingService, SipRequest invite, EnrichedCallLog.LogEntry infosCallHistoryEntry, @NonNull SharedMapSession parentSession) throws Exception {
        super(enrichedCallingService, invite, infosCallHistoryEntry);

        if (parentSession.isReconnectAllowed()) {
            this.parentSession = parentSession;
            // Accepting inside the constructor settles the invitation before run() reaches
            // waitInvitationAnswer.
            acceptSession();
        } else {
            // This is thrown after the base constructor has built the terminating dialog path, and
            // the caller gets no session.
            throw new Exception("Invalid parent session to reconnect.");
        }
    }

    @Override
    public long getNextActionSequenceNumber() {
        return parentSession.getNextActionSequenceNumber();
    }

    @Override
    protected SharedMapSession getParentSession() {
        return parentSession;
    }

    @Override
    public void startSession() {
        super.startSession();
        // Call session handler (Hmi)
        for (CallShareDrawingSessionListener listener : parentSession.getListeners()) {
            listener.handleSessionReconnection(this);
        }
    }

}
