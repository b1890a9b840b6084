/*
 * Base for sessions that carry CPM event documents over MSRP inside a SIP-negotiated instant
 * messaging session. The constructor gives each session its own MsrpManager and sets the CPM
 * system-message service tags that subclasses put in their INVITE and 200 OK. generateSdp builds
 * the local offer or answer from that manager's port, protocol and path, and sendEventMessage
 * turns a document into bytes and streams them through the same manager. Failures from MSRP
 * (msrpTransferError) or from signalling (handleError) both close the media, remove the session
 * from its IMS service and notify listeners. The other MSRP callbacks and media hooks are empty,
 * so each subclass overrides only what its role needs.
 */
package com.brasavik.rcs.core.ims.service.im.events;

import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpEventListener;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingSession;

import java.io.ByteArrayInputStream;
import java.util.Collections;

/**
 * Base class for CPM event reporting sessions.
 */
public abstract class CpmEventsReportingSession extends InstantMessagingSession<CpmEventReportingSessionListener> implements MsrpEventListener {

    // MSRP manager used to exchange events
    private MsrpManager msrpMgr = null;

    /**
     * Constructor
     * 
     * @param parent Parent IMS service
     * @param contact Remote contact
     */
    CpmEventsReportingSession(ImsService parent, String contact) {
        super(parent, contact);

        // Create MSRP manager
        msrpMgr = new MsrpManager(parent);
        
        //CPM systemmsg
        featureTags = Collections.singletonList("urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.systemmsg");
        // The feature tag, the accept-contact tag and the preferred service header all hold the
        // same percent-encoded CPM system-message service, so every subclass advertises this one
        // service in its INVITE and 200 OK.
        acceptContactTags = Collections.singletonList("urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.systemmsg");
        preferredServiceHeader = "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.systemmsg";
    }

    @Override
    public void closeMediaSession() {
        // Close MSRP session
        if (msrpMgr != null) {
            // Used by handleError, by msrpTransferError and by the subclasses' reject and finish
            // paths, always before the session is removed from the IMS service.
            msrpMgr.closeSession();
            if (logger.isActivated()) {
                logger.debug("MSRP session has been closed");
            }
        }
    }

    /**
     * The local IP comes from the SIP stack. The port, socket protocol and MSRP path come from
     * this session's MsrpManager, and the direction attribute comes from getDirection().
     * Bidirectional subclasses pass size 0, the originating one-time session passes its document
     * size, and the terminating one-time session echoes the size it received.
     */
    final String generateSdp(final MsrpConstants.Setup localSetup, final int expectedSize, final String... acceptTypes) {
        return SdpUtils.buildCpmEventSDP(getDialogPath().getSipStack().getLocalIpAddress(), getMsrpMgr()
                .getLocalMsrpPort(localSetup), getMsrpMgr().getLocalSocketProtocol(), acceptTypes, expectedSize,
                localSetup, getMsrpMgr().getLocalMsrpPath(), getDirection());
    }

    final CpmEventsManager getCpmEventsManager() {
        // Casts the owning service, so it throws ClassCastException if the session was built under
        // another kind of ImsService. The terminating subclasses use the result to check
        // activation and the sender.
        InstantMessagingService imService = (InstantMessagingService) getImsService();
        return imService.getCpmEventsManager();
    }

    public final MsrpManager getMsrpMgr() {
        return msrpMgr;
    }

    @Override
    public boolean isGroupChat() {
        // Event reporting sessions are always one-to-one.
        return false;
    }

    @Override
    protected boolean isMsrpFailureReportRequired() {
        // Subclasses pass this to setFailureReportOption when they create their MSRP session, and
        // they switch success reports off, so only failures are reported back.
        return true;
    }

    /**
     * Empty hook. The one-time subclasses call super before their own handling.
     */
    @Override
    public void msrpDataReceived(String msgId, byte[] content, String mimeType) {
    }

    @Override
    public void msrpDataTransfered(String msgId) {
    }

    @Override
    public void msrpTransferAborted() {
    }

    /**
     * The error is ignored once the session is interrupted or the dialog has ended. Otherwise the
     * session is terminated with a system reason and its media closed. An exception during that
     * step is only logged, so removal from the IMS service still happens.
     */
    @Override
    public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
        boolean logActivated = logger.isActivated();

        // Ignore error if session is interrupted
        if (isSessionInterrupted() || isInterrupted())
            return;

        // Ignore error if session is terminated
        if (getDialogPath().isSessionTerminated()) {
            return;
        }

        if (logActivated) {
            logger.info("Data transfer error " + error);
        }

        // Close the media session
        try {
            // Terminate session
            terminateSession(TERMINATION_BY_SYSTEM);

            // Close media session
            closeMediaSession();
        } catch (Exception e) {
            if (logActivated) {
                logger.error("Can't close correctly the file transfer session", e);
            }
        }

        // Remove the current session
        getImsService().removeSession(this);

        // Checked again after cleanup, so listeners get the SESSION_INITIATION_FAILED error with
        // the MSRP error text only when the remote side did not end the session and no
        // interruption occurred.
        if (isSessionInterrupted() || isSessionTerminatedByRemote())
            return;

        // Notify listeners
        for (int i = 0; i < getListeners().size(); i++) {
            (getListeners().get(i)).handleError(new ImsSessionBasedServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED,
                    error));
        }
    }

    @Override
    public void msrpTransferProgress(long i, long j) {
    }

    @Override
    public boolean msrpTransferProgress(long currentSize, long totalSize, byte[] data) {
        return false;
    }

    @Override
    public void prepareMediaSession() throws Exception {
    }

    /**
     * Media is closed and the session removed before any listener is called, so listeners see a
     * session that is already gone. When interrupted, no listener is called; an empty listener
     * list only logs a warning.
     */
    @Override
    public void handleError(ImsServiceError error) {
        if (logger.isActivated()) {
            logger.info("Session error: " + error.getErrorCode() + ", reason=" + error.getMessage());
        }

        // Close the media session
        closeMediaSession();

        // Remove the current session
        getImsService().removeSession(this);

        // Alert the listeners
        if (!isInterrupted()) {
            if (getListeners().size() == 0) {
                if (logger.isActivated()) {
                    logger.warn("Session {%s} has no listener!", this);
                }
            }
            for (int j = 0; j < getListeners().size(); j++) {
                (getListeners().get(j)).handleError(error);
            }
        }
    }

    @Override
    public void startMediaSession() throws Exception {
    }
    
    /**
     * Send an event via MSRP 
     *
     * @param msgId message ID
     * @param document event 
     * @return true if the event has been correctly sent, else false
     */
    protected boolean sendEventMessage(String msgId, CpmEventReportingDataDocument document) {
        boolean success = false;

        // A document whose MIME type is not a valid event type never reaches MSRP, and the method
        // returns false.
        if (CpmEventUtils.isValidEventType(document.mimeType())) {
            try {
                // Send event via MSRP
                byte[] data = document.toString().getBytes();
                String mime = document.mimeType();
                // The whole document is streamed as one transfer of EventReporting chunks. Its
                // total size is the byte count from getBytes() with the platform charset, not the
                // character count: a 10-character document holding one two-byte character gives
                // 11.
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                msrpMgr.sendChunks(stream, msgId, mime, data.length, MsrpSession.TypeMsrpChunk.EventReporting);

                // True only means sendChunks returned without throwing. The method does not wait
                // for msrpDataTransfered.
                success = true;
            } catch (Exception e) {
                if (logger.isActivated()) {
                    logger.error("Problem while sending data chunks", e);
                }
                success = false;
            }
        }else {
            if (logger.isActivated()) {
                logger.error("Not possible send event " + msgId + ". Invalid event type, " + document.mimeType());
            }
        }

        return success;
    }
}
