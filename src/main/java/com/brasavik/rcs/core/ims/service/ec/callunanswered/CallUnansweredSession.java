/*
 * Shared base for call-unanswered sessions. It fixes the service's feature tag and header value,
 * advertises the two content types the session exchanges over MSRP, and owns the MsrpManager used
 * for media. It builds the SDP offer from that manager's local port, protocol and path, and turns
 * an MSRP transfer error into a full teardown. It also records the outcome of aborts, remote
 * terminations and errors in RichCall under the session ID before delegating. Subclasses supply
 * the HTTP transfer manager, which interrupt stops together with the session.
 */
package com.brasavik.rcs.core.ims.service.ec.callunanswered;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSession;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSessionListener;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.logger.Logger;

public abstract class CallUnansweredSession extends
        EnrichedCallingServiceSession<EnrichedCallingServiceSessionListener> {

    private static final Logger logger = Logger.getLogger(CallUnansweredSession.class
            .getSimpleName());

    /**
     * Passed as the service header value and, through FeatureTags.asIcsiRef, as the feature tag,
     * so the two stay consistent.
     */
    private static final String SERVICE_HEADER_VALUE = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callunanswered";

    private static final String FEATURE_TAG = FeatureTags.asIcsiRef(SERVICE_HEADER_VALUE);

    /**
     * Only these audio MIME types pass isAudioTypeSupported; matching ignores case.
     */
    public static final String[] SUPPORTED_AUDIO_MEDIA_TYPES = {"audio/amr", "audio/amr-wb"};

    /**
     * The MSRP manager
     */
    private MsrpManager msrpMgr;

    private EnrichedCallLog.LogEntry callLogEntry;

    public CallUnansweredSession(EnrichedCallingService parent, String contact,
            EnrichedCallLog.LogEntry callLogEntry) {
        super(parent, contact, FEATURE_TAG, SERVICE_HEADER_VALUE);

        this.callLogEntry = callLogEntry;

        // Set filetransfer Accept-Types
        setAcceptTypes("application/vnd.gsma.encall+xml", "application/vnd.gsma.rcs-ft-http+xml");

        // MSRP manager
        msrpMgr = new MsrpManager(parent);
    }

    /**
     * Requires both MimeManager.isAudioType and a case-insensitive match in
     * SUPPORTED_AUDIO_MEDIA_TYPES. For example, "audio/mpeg" returns false because it is not in
     * the list, however MimeManager classifies it.
     */
    public static boolean isAudioTypeSupported(String mimeType) {
        if (!MimeManager.isAudioType(mimeType)) {
            return false;
        }

        for (String supportedAudioMime : SUPPORTED_AUDIO_MEDIA_TYPES) {
            if (supportedAudioMime.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void closeMediaSession() {
        // Close MSRP session
        if (msrpMgr != null) {
            msrpMgr.closeSession();

            if (logger.isActivated()) {
                logger.debug("MSRP session has been closed");
            }
        }
    }

    /**
     * Empty here; the originating subclass overrides it to build the MSRP session from the remote
     * SDP.
     */
    @Override
    public void prepareMediaSession() throws Exception {
    }

    /**
     * Empty here; the originating subclass overrides it to open MSRP and send the session content.
     */
    @Override
    public void startMediaSession() throws Exception {
    }

    /**
     * Builds the local SDP from the SIP stack's local IP and from the MSRP manager's port, socket
     * protocol and path for the given setup role. It also adds the accept types, the wrapped types
     * and the subclass's getDirection value.
     */
    public String generateSdp(MsrpConstants.Setup localSetup) {
        return SdpUtils.buildEncallSDP(getDialogPath().getSipStack().getLocalIpAddress(),
                getMsrpMgr().getLocalMsrpPort(localSetup), getMsrpMgr().getLocalSocketProtocol(),
                getAcceptTypes(), getWrappedTypes(), localSetup, getMsrpMgr().getLocalMsrpPath(),
                getDirection(), 0);
    }

    protected EnrichedCallLog.LogEntry getCallLogEntry() {
        return callLogEntry;
    }

    protected abstract HttpTransferManager getHttpTransferManager();

    /**
     * Get MSRP manager
     *
     * @return MSRP manager
     */
    public MsrpManager getMsrpMgr() {
        return msrpMgr;
    }

    @Override
    public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
    }

    @Override
    public void msrpTransferProgress(long currentSize, long totalSize) {
    }

    @Override
    public boolean msrpTransferProgress(long currentSize, long totalSize, byte[] data) {
        return false;
    }

    @Override
    public void msrpDataTransfered(String msgId) {
    }

    @Override
    public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk msrpTypeResponse) {
        // Check if session is interrupted
        if (isSessionInterrupted() || isInterrupted()) {
            return;
        }

        // Check if session is well established
        if (getDialogPath().isSessionTerminated()) {
            /* Ignore error if it occurs when we received the BYE request (which means
             * that session is well established) */
            return;
        }

        if (logger.isActivated()) {
            logger.info("Data transfer error " + error);
        }

        // Teardown order: terminate the SIP session, close MSRP, refresh the remote party's
        // capabilities, unregister the session, mark the call FAILED, then notify listeners with
        // SESSION_FAILED carrying the error text.
        terminateSession(TERMINATION_BY_SYSTEM);

        closeMediaSession();

        // Request capabilities of the remote contact
        getImsService().getImsModule().getCapabilityService().requestContactCapabilities(
                getDialogPath().getRemoteParty());

        // Remove the current session
        getImsService().removeSession(this);

        RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);

        // Notify listeners
        for (EnrichedCallingServiceSessionListener listener : getListeners()) {
            listener.handleSessionError(new ImsSessionBasedServiceError(ImsSessionBasedServiceError.SESSION_FAILED, error));
        }
    }

    @Override
    public void msrpTransferAborted() {
    }

    @Override
    protected void handleSessionAborted(int reason) {
        // The status is written before the base handler runs, so it is already CANCELED when that
        // handler proceeds.
        RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_CANCELED);

        super.handleSessionAborted(reason);
    }

    @Override
    protected void handleTerminatedByRemote() {
        RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_TERMINATED);

        super.handleTerminatedByRemote();
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // Null until the subclass has created a transfer manager; the originating side creates one
        // only when sending audio.
        if (getHttpTransferManager() != null) {
            getHttpTransferManager().interrupt();
        }
    }
}
