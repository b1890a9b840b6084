package com.brasavik.rcs.core.ims.service.ec.callshare.sketch;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSessionListener;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

/**
 * Terminating Call Shared Sketch Reconnection session.
 */
public class TerminatingReconnectSharedSketchSession extends TerminatingSharedSketchSession {

    /**
     * Parent session.
     */
    private SharedSketchSession parentSession;

    /**
     * Constructor.
     *
     * @param imsService IMS service.
     * @param invite Initial INVITE request.
     * @param callInfo Call info.
     * @param parentSession Parent session.
     * @throws Exception If not possible to reconnect the parent session.
     */
    public TerminatingReconnectSharedSketchSession(final EnrichedCallingService imsService,
                                                   final SipRequest invite, final EnrichedCallLog.LogEntry callInfo,
                                                   @NonNull final SharedSketchSession parentSession)
            throws Exception {
        super(imsService, invite, callInfo);

        // The parent is checked after super has built the terminating dialog path. If reconnect is
        // not allowed, the constructor throws before the session is accepted.
        if (!parentSession.isReconnectAllowed()) {
            throw new Exception("Invalid parent session to reconnect.");
        }

        this.parentSession = parentSession;
        // The session is accepted at construction, and only after the parent check has passed. No
        // separate user answer is asked for a reconnect.
        acceptSession();
    }

    /**
     * Width comes from the parent, so normalized drawing widths stay on the parent's scale.
     */
    @Override
    public int getCanvasWidth() {
        return parentSession.getCanvasWidth();
    }

    /**
     * Action numbering continues from the parent's sequence.
     */
    @Override
    public long getNextActionSequenceNumber() {
        return parentSession.getNextActionSequenceNumber();
    }

    @Override
    protected SharedSketchSession getParentSession() {
        return parentSession;
    }

    @Override
    public void setCanvasWidth(int canvasWidth) {
        // Cannot set the width in the reconnect session! Nothing to do.
    }

    @Override
    public void startSession() {
        super.startSession();

        // Listeners registered on the parent learn of the reconnect only after
        // super.startSession() returns.
        for (CallShareDrawingSessionListener listener : parentSession.getListeners()) {
            listener.handleSessionReconnection(this);
        }
    }
}
