package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpEventListener;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpException;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.imdn.ImdnManager;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSession;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionListener;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.ByteArrayInputStream;

public abstract class PreCraneCallComposerSession extends ExtensionServiceSession implements MsrpEventListener, ICallComposerSession {

	// MSRP manager
	private MsrpManager msrpMgr;

	// Max size of a MSRP message in bytes
	private int maxMsgSize;

	/**
	 * Activity manager for call composer session
	 */
	private CallComposerActivityManager activityMgr = new CallComposerActivityManager(this);

	/**
	 * The logger
	 */
	private static final Logger logger = Logger.getLogger(PreCraneCallComposerSession.class.getSimpleName());

	public static final String FEATURE_TAG = FeatureTags.asIariRef("urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1"); //$NON-NLS-1$

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param remoteIdentity Remote identity
	 */
	public PreCraneCallComposerSession(ImsService parent, String remoteIdentity) {
		super(parent, remoteIdentity, FEATURE_TAG);

		// Set the max size of message
		maxMsgSize = RcsSettings.getInstance().getMaxMsrpLengthForExtensions();

		// Create MSRP manager
		msrpMgr = new MsrpManager(parent);

		// Set the supported accept types and wrapped types
		setAcceptTypes("application/*", "message/cpim");
		// These accept and wrapped types are the ones advertised in the SDP built by generateSdp.
		setWrappedTypes("message/imdn+xml");
	}

	/**
	 * Nothing is prepared here; the MSRP manager is created in the constructor.
	 */
	@Override
	public void prepareMediaSession() throws Exception {
	}

	@Override
	public void startMediaSession() throws Exception {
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

		// Stops the inactivity timer even when there is no MSRP manager.
		activityMgr.stop();
	}

	@Override
	public void interrupt() {
		// Call super
		super.interrupt();

		// Interrupt the HTTP transfer
		if (getHttpTransferManager() != null) {
			// Runs after super.interrupt(); a null HTTP transfer manager is skipped.
			getHttpTransferManager().interrupt();
		}
	}

	protected abstract HttpTransferManager getHttpTransferManager();

	protected abstract void notifyMsrpTransferChunkFailure(String messageId, String errorCode, MsrpSession.TypeMsrpChunk msrpStatus);

	/**
	 * Generate SDP according the session configuration
	 *
	 * @param msrpSetup MSRP setup parameter
	 * @return SDP content
	 */
	public String generateSdp(MsrpConstants.Setup msrpSetup) {
		return SdpUtils.buildEncallSDP(getDialogPath().getSipStack().getLocalIpAddress(),
				getMsrpMgr().getLocalMsrpPort(msrpSetup),
				getMsrpMgr().getLocalSocketProtocol(),
				getAcceptTypes(),
				getWrappedTypes(),
				msrpSetup,
				getMsrpMgr().getLocalMsrpPath(),
				getDirection(),
				getMaxMessageSize());
	}

	/**
	 * Returns the MSRP manager for this session
	 *
	 * @return MSRP manager
	 */
	public MsrpManager getMsrpMgr() {
		return msrpMgr;
	}

	/**
	 * Returns the IMDN manager
	 *
	 * @return IMDN manager
	 */
	protected final ImdnManager getImdnManager() {
		return ((EnrichedCallingService) getImsService()).getImdnManager();
	}

	/**
	 * Returns the max message size
	 *
	 * @return Max size in bytes
	 */
	public int getMaxMessageSize() {
		// Read from settings once at construction, so later changes do not affect an existing
		// session.
		return maxMsgSize;
	}

	@Override
	public void handleError(ImsServiceError error) {
		// Each handler writes its RichCall status before super runs: 2 on error, 20 on abort, 1 on
		// remote termination.
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);
		super.handleError(error);
	}

	@Override
	protected void handleSessionAborted(int reason) {
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_CANCELED);
		super.handleSessionAborted(reason);
	}

	@Override
	protected void handleTerminatedByRemote() {
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_TERMINATED);
		super.handleTerminatedByRemote();
	}

	@Override
	public void handle200OK(SipResponse resp) {
		super.handle200OK(resp);

		// The inactivity timer starts only after super has handled the 200 OK. Data events refresh
		// it, and handleInactivityEvent aborts with reason 2.
		activityMgr.start();
	}

	@Override
	public final void handleInactivityEvent() {
		if (logger.isActivated()) {
			logger.debug("Call composer inactivity event");
		}
		abortSession(TERMINATION_BY_TIMEOUT);
	}

	@Override
	public void msrpTransferProgress(long currentSize, long totalSize) {
		// Not used here
	}

	@Override
	public boolean msrpTransferProgress(long currentSize, long totalSize, byte[] data) {
		return false;
	}

	@Override
	public void msrpTransferAborted() {
		// Nothing to do here
	}

	/**
	 * A transfer error during an interruption, or after the dialog has ended, triggers none of the
	 * teardown below.
	 */
	@Override
	public void msrpTransferError(String messageId, String reason, MsrpSession.TypeMsrpChunk msrpStatus) {
		// Ignore this event if the session is interrupted not by failure.
		if (isSessionInterrupted() || isInterrupted()) {
			return;
		}

		// Ignore this event if the session is already closed.
		if (getDialogPath().isSessionTerminated()) {
			return;
		}

		// Chunk listeners hear of the failure first. Then the session is terminated, its media
		// closed, capabilities re-requested, and the session removed from the service. It gets
		// status 2, as in handleError, and finally session listeners receive error 101.
		if (logger.isActivated()) {
			logger.info("Data transfer error " + reason);
		}

		// Notify the listeners
		notifyMsrpTransferChunkFailure(messageId, reason, msrpStatus);

		// Terminate session
		terminateSession(TERMINATION_BY_SYSTEM);

		// Close the media session
		closeMediaSession();

		// Request capabilities to the remote
		getImsService()
			.getImsModule()
			.getCapabilityService()
			.requestContactCapabilities(getDialogPath().getRemoteParty());

		// Remove the current session
		getImsService().removeSession(this);

		// RichCall database
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);

		// Notify listener
		for (ExtensionServiceSessionListener listener : getListeners()) {
			listener.handleSessionError(new ExtensionServiceSessionError(ImsSessionBasedServiceError.SESSION_FAILED, reason));
		}
	}

	/**
	 * Data received
	 *
	 * @param msgId Message id
	 * @param data  Data received
	 * @param mime  Mime type
	 */
	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mime) {
		if (logger.isActivated()) {
			logger.info("Data received (type " + mime + ")");
		}

		// Update timer
		activityMgr.updateActivity();
	}

	/**
	 * Data transfer progress
	 *
	 * @param msgId MSRP message id
	 */
	@Override
	public void msrpDataTransfered(String msgId) {
		if (logger.isActivated()) {
			logger.info("Data transferred");
		}

		// Update timer
		activityMgr.updateActivity();
	}

	/**
	 * Returns the direction for media ( a=sendonly, a=sendrecv, ...)
	 */
	@Override
	public String getDirection() {
		return "sendrecv";
	}

	/**
	 * Send content by MSRP
	 *
	 * @param contentId Content id or null
	 * @param content Data content to be sent
	 * @param contentType Content type
	 * @throws MsrpException
	 */
	protected final void sendDataChunks(String contentId, byte[] content, String contentType, MsrpSession.TypeMsrpChunk typeMsrpChunk) throws MsrpException {
		// content must be non-null, and its full length is passed as the total size.
		ByteArrayInputStream stream = new ByteArrayInputStream(content);
		msrpMgr.sendChunks(stream, contentId, contentType, content.length, typeMsrpChunk);
	}

	@Override
	public CallComposerActivityManager getActivityManager() {
		return activityMgr;
	}

	@Override
	protected boolean isMsrpFailureReportRequired() {
		return true;
	}
}
