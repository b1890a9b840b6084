/*
 * Base for call-share sessions. Each one owns an MsrpManager created in the constructor and uses
 * it to build its SDP, to report whether a media connection exists and to send byte arrays as MSRP
 * chunks. Closing follows a fixed order: interrupt, terminate, close media, then unregister from
 * the service. Most MSRP callbacks only log or do nothing. A transfer error is the exception: it
 * closes the session, requests the remote's capabilities, marks the rich call entry failed and
 * notifies every listener. Preparing and starting media do nothing here.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpException;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSession;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSessionListener;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;

import java.io.ByteArrayInputStream;

public abstract class CallShareSession<T extends EnrichedCallingServiceSessionListener> extends EnrichedCallingServiceSession<T> {

	/**
	 * May be null; the drawing subclass checks it before writing shared content.
	 */
	protected EnrichedCallLog.LogEntry callLogEntry;

	/**
	 * MSRP manager
	 */
	private MsrpManager msrpMgr = null;

	public CallShareSession(EnrichedCallingService parent, String sessionID, EnrichedCallLog.LogEntry callLogEntry, @NonNull String localContact, @NonNull String connectedParticipant) {
		super(parent, sessionID, localContact, connectedParticipant);

		this.callLogEntry = callLogEntry;
		msrpMgr = new MsrpManager(parent);
	}

	@Override
	public void closeMediaSession() {
		if (msrpMgr != null) {
			msrpMgr.closeSession();
			if (logger.isActivated()) {
				logger.debug("MSRP session has been closed");
			}
		}
	}

	/**
	 * Interrupting first makes the guards in msrpTransferError discard errors raised while the
	 * media is torn down. Removing the session from the service is the last step.
	 */
	public void closeSession(int reason) {
		if (logger.isActivated()) {
			logger.info("Closing session " + reason);
		}

		// Interrupt the session
		interruptSession();

		// Terminate session
		terminateSession(reason);

		// Close media session
		closeMediaSession();

		// Remove the current session
		getImsService().removeSession(this);
	}

	public String generateSdp(MsrpConstants.Setup setup) {
		// The local address, MSRP port, protocol and path come from the SIP stack and the manager,
		// and the direction comes from getDirection, which subclasses can override.
		String sdp = SdpUtils.buildEncallSDP(getDialogPath().getSipStack().getLocalIpAddress(),
				getMsrpMgr().getLocalMsrpPort(setup),
				getMsrpMgr().getLocalSocketProtocol(),
				getAcceptTypes(),
				getWrappedTypes(),
				setup,
				getMsrpMgr().getLocalMsrpPath(),
				getDirection(),
				0);

		return sdp;
	}

	public MsrpManager getMsrpMgr() {
		return msrpMgr;
	}

	public final boolean isMediaSessionOpened() {
		// True only when the manager, its MSRP session and that session's connection all exist.
		return (msrpMgr != null) && (msrpMgr.getMsrpSession() != null) && (msrpMgr.getMsrpSession().getConnection() != null);
	}

	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mime) {
		if (logger.isActivated()) {
			logger.info("Data received (type " + mime + ")");
		}
	}

	@Override
	public void msrpDataTransfered(String msgId) {
		if (logger.isActivated()) {
			logger.info("Data transferred");
		}
	}

	@Override
	public void msrpTransferAborted() {
	}

	@Override
	public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
		// Discard if session has been interrupted
		if (isSessionInterrupted() || isInterrupted()) {
			return;
		}

		// Discard event if session is terminated
		if (getDialogPath().isSessionTerminated()) {
			return;
		}

		if (logger.isActivated()) {
			logger.info("Data transfer error " + error);
		}

		// The session is closed before the capability request, the history update and listener
		// notification. Once it is interrupted, later errors for this session return at the guards
		// above.
		closeSession(0);

		// Request capabilities to the remote
		getImsService().getImsModule().getCapabilityService().requestContactCapabilities(getDialogPath().getRemoteParty());

		// Update rich call history
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);

		// Notify listeners
		for (int i=0; i < getListeners().size(); i++) {
			EnrichedCallingServiceSessionListener listener = getListeners().get(i);
			listener.handleSessionError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_FAILED, error));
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

	protected final void sendDataChunks(String msgId, byte[] data, String mimeType, MsrpSession.TypeMsrpChunk typeMsrpChunk) throws MsrpException {
		// The whole array is wrapped in a stream, and its length is passed as the total size.
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		msrpMgr.sendChunks(stream, msgId, mimeType, data.length, typeMsrpChunk);
	}

	@Override
	public void startMediaSession() throws Exception {
	}
}
