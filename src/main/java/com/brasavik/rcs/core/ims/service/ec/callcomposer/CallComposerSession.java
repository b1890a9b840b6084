package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpException;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSession;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSessionListener;
import com.brasavik.rcs.core.ims.service.ec.imdn.ImdnManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.ByteArrayInputStream;

/**
 * Call Composer Session
 */
public abstract class CallComposerSession extends EnrichedCallingServiceSession implements ICallComposerSession {

	/**
	 * The feature tag and the service header are built from the same percent-encoded URN.
	 */
	private static final String FEATURE_TAG = FeatureTags.asIcsiRef("urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer");

	private static final String SERVICE_HEADER_VALUE = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer";
	
	/**
	 * Logger
	 */
	private static final Logger logger = Logger.getLogger(CallComposerSession.class.getSimpleName());

	/**
	 * MSRP manager
	 */
	private MsrpManager msrpMgr;

	/**
	 * Activity manager
	 */
	private CallComposerActivityManager activityMgr;
	
	/**
	 * Constructor
	 *
	 * @param imsService IMS service
	 * @param sessionId  enriched calling service session ID
	 */
	public CallComposerSession(EnrichedCallingService imsService, String sessionId) {
		super(imsService, sessionId, FEATURE_TAG, SERVICE_HEADER_VALUE);
		
		activityMgr = new CallComposerActivityManager(this);
		msrpMgr = new MsrpManager(imsService);
		// The accept types and wrapped types set here are the ones advertised in the SDP by
		// generateSdp.
		setAcceptTypes("application/vnd.gsma.encall+xml", "message/cpim");
		setWrappedTypes("message/imdn+xml", "application/vnd.gsma.rcs-ft-http+xml");
	}

	/**
	 * The MSRP close is guarded against null, but the activity manager is always stopped.
	 */
	@Override
	public void closeMediaSession() {
		// Close the MSRP session
		if (msrpMgr != null) {
			msrpMgr.closeSession();
			if (logger.isActivated()) {
				logger.debug("MSRP session has been closed");
			}
		}
		
		// Stop activity manager
		activityMgr.stop();
	}
	
	/**
	 * Generate the local SDP string
	 * 
	 * @param setup SDP Setup
	 * @return the SDP as a String
	 */
	public String generateSdp(MsrpConstants.Setup setup) {
		return SdpUtils.buildEncallSDP(getDialogPath().getSipStack().getLocalIpAddress(),
				getMsrpMgr().getLocalMsrpPort(setup), getMsrpMgr().getLocalSocketProtocol(), getAcceptTypes(), getWrappedTypes(), setup, 
				getMsrpMgr().getLocalMsrpPath(), getDirection(), 0);
	}	
	
	@Override
	public CallComposerActivityManager getActivityManager() {
		return activityMgr;
	}
	
	@Override
	public String getDirection() {
		return "sendrecv";
	}

	protected abstract HttpTransferManager getHttpTransferManager();
	
	protected final ImdnManager getImdnManager() {
		return ((EnrichedCallingService) getImsService()).getImdnManager();
	}

	/**
	 * Returns the MSRP manager of the session
	 * 
	 * @return MSRP manager
	 */
	public MsrpManager getMsrpMgr() {
		return msrpMgr;
	}

	/**
	 * The idle timer starts only after the base class has processed the 200 OK.
	 */
	@Override
	public void handle200OK(SipResponse resp) {
		super.handle200OK(resp);

		// Start activity manager
		activityMgr.start();
	}

	/**
	 * This is final, so an idle timeout always ends in abortSession(TERMINATION_BY_TIMEOUT), whatever the subclass.
	 */
	@Override
	public final void handleInactivityEvent() {
		if (logger.isActivated()) {
			logger.debug("Call composer inactivity event");
		}

		// Terminate the session
		abortSession(TERMINATION_BY_TIMEOUT);
	}

	@Override
	protected void handleSessionAborted(int reason) {
		
		// The stored call status is written before the base abort handling runs.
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
		if (getHttpTransferManager() != null) {
			getHttpTransferManager().interrupt();
		}
	}

	/**
	 * Incoming data resets the idle timer, and so do completed outgoing transfers.
	 */
	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
		if (logger.isActivated()) {
			logger.info("Data received (type " + mimeType + ")");
		}

		// Update activity
		activityMgr.updateActivity();
	}

	@Override
	public void msrpDataTransfered(String msgId) {
		if (logger.isActivated()) {
			logger.info("Data transferred");
		}

		// Update activity
		activityMgr.updateActivity();
	}
	
	@Override
	public void msrpTransferAborted() {
		// Nothing to do
	}
	
	@Override
	public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
		// Check if the transfer has been interrupted or not
		if (isSessionInterrupted() || isInterrupted()) {
			return;
		}

		if (getDialogPath().isSessionTerminated()) {
			return;
		}

		if (logger.isActivated()) {
			logger.info("Data transfer error " + error);
		}

		// The chunk failure is reported first. Teardown then runs in order: terminate, close
		// media, request capabilities, remove the session, set the status, and notify the
		// listeners.
		notifyMsrpTransferChunkFailure(msgId, error, typeMsrpChunk);

		// Terminate session
		terminateSession(TERMINATION_BY_SYSTEM);

		// Close MSRP session
		closeMediaSession();

		// Request capabilities to the remote
		getImsService().getImsModule().getCapabilityService().requestContactCapabilities(getDialogPath().getRemoteParty());

		// Remove the current session
		getImsService().removeSession(this);
		
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);

		// Notify listeners
		for (int i = 0; i < getListeners().size(); i++) {
			((EnrichedCallingServiceSessionListener)getListeners().get(i)).handleSessionError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_FAILED,
					error));
		}
	}

	@Override
	public void msrpTransferProgress(long currentSize, long totalSize) {
		// Nothing to do
		// see msrpTransferProgress(long currentSize, long totalSize,byte[] data) for implementation
	}

	@Override
	public boolean msrpTransferProgress(long currentSize, long totalSize,byte[] data) {
		return false;
	}

	protected abstract void notifyMsrpTransferChunkFailure(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk);
	
	@Override
	public void prepareMediaSession() throws Exception {
		// Nothing to do
	}

	/**
	 * Send data chunks
	 * 
	 * @param msgId Message Id
	 * @param data Data
	 * @param mime mime type
	 * @param typeMsrpChunk type of the MSRP chunk
	 * 
	 * @throws MsrpException
	 */
	protected final void sendDataChunks(String msgId, byte[] data, String mime, MsrpSession.TypeMsrpChunk typeMsrpChunk) throws MsrpException {
		// The whole payload is held in memory, and its length is passed as the total size, so data
		// must not be null.
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		msrpMgr.sendChunks(stream, msgId, mime, data.length, typeMsrpChunk);
	}
	
	@Override
	public void startMediaSession() throws Exception {
		//Nothing to do
	}
}
