package com.brasavik.rcs.core.ims.service.ec.callunanswered;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpEventListener;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSession;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionListener;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Base class for pre-Crane Call Unanswered sessions
 * <p>
 * This class is in charge to handle the Call Unanswered MSRP/HTTP media session
 * </p>
 *
 * @see PreCraneOriginatingCallUnansweredSession
 * @see PreCraneTerminatingCallUnansweredSession
 */
public abstract class PreCraneCallUnansweredSession extends ExtensionServiceSession
        implements MsrpEventListener {

    /**
     * Audio supported mime types
     */
    private static final String[] SUPPORTED_AUDIO_MEDIA_TYPES = new String[]{"audio/amr",
            "audio/amr-wb"};

    /**
     * Passed to the base constructor as the feature tag of every session of this service. It is
     * static, so both subclasses advertise the same tag.
     */
    public static final String FEATURE_TAG = FeatureTags.asIariRef("urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callunanswered-1");

    /**
     * The logger
     */
    private static final Logger logger = Logger.getLogger(PreCraneCallUnansweredSession.class.getSimpleName());

    /**
     * MSRP manager
     */
    private MsrpManager msrpMgr;

    /**
     * The max message size supported
     */
    private int maxMsgSize;

    /**
     * Call log entry
     */
    private EnrichedCallLog.LogEntry callLogEntry;

    /**
     * Constructor
     *
     * @param imsService IMS service
     * @param contact Remote contact
     * @param callLogEntry The call log info
     */
    public PreCraneCallUnansweredSession(ImsService imsService, String contact, EnrichedCallLog
            .LogEntry callLogEntry) {
        super(imsService, contact, FEATURE_TAG);

        // Read once at construction, so a later settings change does not affect a running session.
        // The originating side treats 0 as no size limit.
        maxMsgSize = RcsSettings.getInstance().getMaxMsrpLengthForExtensions();
        this.callLogEntry = callLogEntry;

        // Create MSRP manager
        msrpMgr = new MsrpManager(imsService);
        // Returned by getAcceptTypes() and written into the SDP by generateSdp(). The originating
        // side also sends its document with this same type.
        setAcceptTypes("application/*");
    }

    /**
     * Is Audio Content type supported.
     *
     * @param type MIME type to be checked
     * @return boolean supported
     */
    public static boolean isAudioTypeSupported(String type){
        // The generic audio check comes first, then an exact, case-sensitive match against
        // SUPPORTED_AUDIO_MEDIA_TYPES. So "audio/AMR" is rejected, and so is any type carrying
        // parameters.
        if(!MimeManager.isAudioType(type)){
            return false;
        }


        for(String supportedType : SUPPORTED_AUDIO_MEDIA_TYPES){
            if(supportedType.equals(type)){
                return true;
            }
        }

        return false;
    }

    /**
     * Close media session
     */
    @Override
    public void closeMediaSession() {
        // Reached from the transfer error path, after data is delivered, and from the base session
        // teardown. The MSRP manager is only closed here; it is never cleared.
        if (msrpMgr != null) {
            msrpMgr.closeSession();
            if (logger.isActivated()) {
                logger.debug("MSRP session has been closed");
            }
        }
    }

    /**
     * Generate SDP
     * <p>
     * This method build the SDP content required to initiate the session over MSRP.
     *
     * @param localSetup Local setup attribute
     * @return SDP
     */
    public String generateSdp(MsrpConstants.Setup localSetup) {
        // The port and the path depend on the local setup role, so call this only after the role
        // is decided. The direction comes from the subclass ("sendonly" or "recvonly").
        String localIpAddress = getDialogPath().getSipStack().getLocalIpAddress();
        int localMsrpPort = getMsrpMgr().getLocalMsrpPort(localSetup);
        String[] acceptTypes = getAcceptTypes();
        String[] wrappedAcceptTypes = getWrappedTypes();
        return SdpUtils.buildEncallSDP(localIpAddress, localMsrpPort, getMsrpMgr()
                        .getLocalSocketProtocol(), acceptTypes, wrappedAcceptTypes, localSetup,
                getMsrpMgr().getLocalMsrpPath(), getDirection(), getMaxMessageSize());
    }

    /**
     * Get call log entry
     * @return call log entry
     */
    protected EnrichedCallLog.LogEntry getCallLogEntry() {
        return callLogEntry;
    }

    /**
     * Retrieve HttpTransferManager depending if its originating ou terminating
     * @return HttpTransferManager
     */
    protected abstract HttpTransferManager getHttpTransferManager();

    /**
     * Returns the max message size
     *
     * @return Bytes
     */
    public int getMaxMessageSize() {
        return maxMsgSize;
    }

    /**
     * Returns the MSRP manager
     * @return MSRP manager
     */
    public MsrpManager getMsrpMgr() {
        return msrpMgr;
    }

    /**
     * The call status is written before the base error handling runs.
     */
    @Override
    public void handleError(ImsServiceError error) {
        // Change RCS call status to failed
        RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);

        super.handleError(error);
    }

    @Override
    protected void handleSessionAborted(int reason) {
        // Change RCS call status to canceled
        RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_CANCELED);

        super.handleSessionAborted(reason);
    }

    @Override
    protected void handleTerminatedByRemote() {
        // Change RCS call status to terminated
        RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_TERMINATED);

        super.handleTerminatedByRemote();
    }

    @Override
    public void interrupt() {
        // The base interrupt runs first. The HTTP transfer manager belongs to the subclass and
        // stays null until an upload or download has been started.
        super.interrupt();

        if (getHttpTransferManager() != null) {
            getHttpTransferManager().interrupt();
        }
    }

    /**
     * Tells if an MSRP failure report is required
     *
     * @return Boolean
     */
    @Override
    protected boolean isMsrpFailureReportRequired() {
        // Each subclass passes this to the MSRP session it creates. Success reports are turned off
        // there.
        return true;
    }


    /**
     * These handlers do nothing here. The terminating side overrides msrpDataReceived, and the
     * originating side overrides msrpDataTransfered, which calls this empty version.
     */
    @Override
    public void msrpDataReceived(String msgId, byte[] data, String mimeType) {

    }

    @Override
    public void msrpDataTransfered(String msgId) {

    }

    @Override
    public void msrpTransferAborted() {

    }

    @Override
    public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
        // These checks stop a second teardown when the session is already interrupted or its
        // dialog has ended.
        if (isSessionInterrupted() || isInterrupted()) {
            return;
        }

        // Check if session is already terminated
        if (getDialogPath().isSessionTerminated()) {
            return;
        }

        // Teardown runs in this order: end the SIP session, close MSRP, refresh the remote
        // capabilities, unregister from the IMS service, mark the call failed, then notify
        // listeners.
        if (logger.isActivated()) {
            logger.info("Data transfer error " + error);
        }

        // Close the session
        terminateSession(TERMINATION_BY_SYSTEM);

        // Close the MSRP session
        closeMediaSession();

        // Request capabilities to the remote
        getImsService().getImsModule().getCapabilityService().requestContactCapabilities(getDialogPath().getRemoteParty());

        // Remove the current session
        getImsService().removeSession(this);

        // Change RCS call status to failed
        RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);

        // Notify listeners
        for (ExtensionServiceSessionListener listener : getListeners()) {
            // The same error code is used by the terminating side when no ACK arrives.
            listener.handleSessionError(new ExtensionServiceSessionError(ImsSessionBasedServiceError.SESSION_FAILED, error));
        }
    }

    @Override
    public void msrpTransferProgress(long currentSize, long totalSize) {

    }

    @Override
    public boolean msrpTransferProgress(long currentSize, long totalSize, byte[] data) {
        return false;
    }

    @Override
    public void prepareMediaSession() throws Exception {

    }

    @Override
    public void startMediaSession() throws Exception {

    }

}
