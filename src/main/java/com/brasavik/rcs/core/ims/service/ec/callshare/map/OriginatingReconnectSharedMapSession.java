/*
 * Re-establishes an outgoing shared map session for an earlier parent session that allows
 * reconnection. Parents that don't allow it are refused with an exception. Action sequence numbers
 * come from the parent, and once this session has started, the parent's listeners receive it
 * through handleSessionReconnection.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.map;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

public class OriginatingReconnectSharedMapSession extends OriginatingSharedMapSession {

    private SharedMapSession parentSession;

    public OriginatingReconnectSharedMapSession(EnrichedCallingService enrichedCallingService, String participant, EnrichedCallLog.LogEntry infosCallHistoryEntry, @NonNull SharedMapSession parentSession) throws Exception {
        super(enrichedCallingService, participant, infosCallHistoryEntry);

        // The check runs after the base constructor has finished; a refused parent yields the
        // exception, and the caller gets no session.
        if (parentSession.isReconnectAllowed()) {
            this.parentSession = parentSession;
        } else {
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
        // The base start runs first, so listeners are notified only after it returns.
        super.startSession();
        // Call session handler (Hmi)
        for (int i = 0; i < parentSession.getListeners().size(); i++) {
            parentSession.getListeners().get(i).handleSessionReconnection(this);
        }
    }

}
