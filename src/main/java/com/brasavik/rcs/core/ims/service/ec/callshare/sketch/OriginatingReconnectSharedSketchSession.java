package com.brasavik.rcs.core.ims.service.ec.callshare.sketch;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSessionListener;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

/**
 * Originating Call Shared Sketch Reconnection session.
 */
public class OriginatingReconnectSharedSketchSession extends OriginatingSharedSketchSession {

    /**
     * Parent session.
     */
    private SharedSketchSession parentSession;

    /**
     * Constructor.
     *
     * @param imsService IMS service.
     * @param contact Contact.
     * @param callInfo Call info.
     * @param parentSession Parent session.
     * @throws Exception If not possible to reconnect the parent session.
     */
    public OriginatingReconnectSharedSketchSession(final EnrichedCallingService imsService,
            final String contact, final EnrichedCallLog.LogEntry callInfo,
            @NonNull final SharedSketchSession parentSession) throws Exception {
        super(imsService, contact, callInfo);

        // The parent is checked only after super has built the originating dialog path. A parent
        // that does not allow reconnect makes the constructor throw, so no reconnect session is
        // ever returned for it.
        if (!parentSession.isReconnectAllowed()) {
            throw new Exception("Invalid parent session to reconnect.");
        }

        this.parentSession = parentSession;
    }

    /**
     * The canvas width comes from the parent, so widths are normalized on the same scale as in the
     * parent session.
     */
    @Override
    public int getCanvasWidth() {
        return parentSession.getCanvasWidth();
    }

    /**
     * Action numbering continues from the parent's sequence instead of starting again.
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

        // Listeners are notified only after super.startSession(), and only those registered on the
        // parent.
        for (int i = 0; i < parentSession.getListeners().size(); i++) {
            parentSession.getListeners().get(i).handleSessionReconnection(this);
        }
    }
}
