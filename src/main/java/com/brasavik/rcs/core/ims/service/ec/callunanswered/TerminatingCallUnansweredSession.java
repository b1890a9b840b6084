package com.brasavik.rcs.core.ims.service.ec.callunanswered;

import java.io.IOException;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSessionListener;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.AudioMessageTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.AudioMessageTransferHttpInfoParser;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpDownloadManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Terminating call unanswered session
 * 
 */
public class TerminatingCallUnansweredSession extends CallUnansweredSession {

    /**
     * Download manager
     */
	protected HttpDownloadManager downloadManager = null;

	/**
	 * The logger
	 */
	static final Logger logger = Logger.getLogger(TerminatingCallUnansweredSession.class.getSimpleName());
    
	/**
	 * Constructor
	 * 
	 * @param parent        IMS service
	 * @param invite        Initial INVITE request
	 * @param logEntry      Log entry
	 */
	public TerminatingCallUnansweredSession(EnrichedCallingService parent, SipRequest invite, EnrichedCallLog.LogEntry logEntry) {
		// The remote contact is taken from the referred identity carried in the INVITE, and the
		// dialog path is then built from that same INVITE.
		super(parent, ChatUtils.getReferredIdentity(invite), logEntry);

		// Create dialog path
		createTerminatingDialogPath(invite);
	}

	@Override
	public String getDirection() {
		// This session is the terminating side, so it only receives the unanswered-call note or
		// audio message.
		return "recvonly";
	}

	@Override
	protected HttpTransferManager getHttpTransferManager() {
		// This stays null until the first audio message descriptor arrives. After that it is the
		// most recent download manager.
		return downloadManager;
	}

	/**
	 * Get session direction
	 * 
	 * @return Session direction
	 */
	@Override
	public int getSessionDirection() {
		return 1;
	}


    /**
     * Data chunk received via MSRP
     * 
     * @param msgId Message ID
     * @param data Received data
     * @param mimeType Data mime-type
     */
	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
		if (logger.isActivated()) {
			logger.info("Data received (type " + mimeType + ")");
		}
		// Null or empty chunks are dropped before the MIME dispatch, so no status, call log entry
		// or listener is touched.
		if ((data == null) || (data.length == 0)) {
			// By-pass empty data
			if (logger.isActivated()) {
				logger.debug("By-pass received empty data");
			}
			return;
		}
		// Any exception in parsing, in the status update or in notification is logged and
		// swallowed. The steps after the failing one are skipped.
		if (MimeManager.contains(mimeType, "application/vnd.gsma.encall+xml")) {
			try {
				// Parse the call unanswered info
				CallUnansweredInfoDocument infos = CallUnansweredInfoDocument.Parser.parse(data);

				// Update rich call status
				RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_RECEIVED);

				// Update call log provider
				EnrichedCallLog.CallUnanswered.addTextNote(getCallLogEntry(), getSessionID(), infos.getNote());

				// Notify call unanswered event
				for (int j = 0; j < getListeners().size(); j++) {
					getListeners().get(j)
							.handleSessionReceiveData(data, "application/vnd.gsma.encall+xml");
				}

				// Notify core listener
				getImsService().getImsModule().getCoreListener().handleCallUnansweredInfoReceived(getRemoteContact(),
						getSessionID());
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Error receiving text note!", e);
				}
			}
		} else if (MimeManager.contains(mimeType, "application/vnd.gsma.rcs-ft-http+xml")) {
			try {
				// Parse the audio message transfer info
				AudioMessageTransferHttpInfoDocument infos = AudioMessageTransferHttpInfoParser.parse(data);
				// A descriptor that parses to null is ignored without logging.
				if (infos != null) {

					// Interrupt the previous download if exists
					if (downloadManager != null) {
						// Only one audio download is kept per session. The earlier one is
						// interrupted before the field is replaced.
						downloadManager.interrupt();
					}

					// Create MmContent
					MmContent content = ContentManager.createMmContentFromMime(infos.getFilename(), infos.getFileUrl(),
							infos.getFileType(), infos.getFileSize());

					// Download audio message file
					downloadManager = new HttpDownloadManager(content, null);
					// The call log and listeners are updated only when downloadFile returns true.
					// A false result leaves everything unchanged and notifies no one.
					if (downloadManager.downloadFile()) {

						// Update rich call status
						RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_RECEIVED);

						// Update call log provider
						EnrichedCallLog.CallUnanswered.addAudioMessage(getCallLogEntry(), getSessionID(), infos.getFileUrl(),
								infos.getTransferValidity(), downloadManager.getLocalUrl());

						// Notify call unanswered event
						for (int j = 0; j < getListeners().size(); j++) {
							getListeners().get(j)
									.handleSessionReceiveData(data, "application/vnd.gsma.rcs-ft-http+xml");
						}

						// Notify core listener
						getImsService().getImsModule().getCoreListener()
								.handleCallUnansweredInfoReceived(getRemoteContact(), getSessionID());
					}
				}
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Error receiving audio message!", e);
				}
			}
		} else {
			if (logger.isActivated()) {
				logger.debug("Not supported content " + mimeType + " in call unanswered session");
			}
		}
	}

    /**
     * Background processing
     */
    @Override
    public void run() {
		try {
			logger.info("Initiate a new call unanswered session {%s} as terminating", this);

			// Notify 1xx progress response
			send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());
			
			// Accept the session
			acceptSession();

			// Parse the remote SDP
			String sdp = getDialogPath().getInvite().getSdpContent();
			// A missing SDP body throws here. The catch below turns that into error code 1.
			byte[] remoteSdp = sdp.getBytes(StringUtils.UTF8);
			SdpParser parser = new SdpParser(remoteSdp);
			// Only the first media description is used. An SDP with no media line throws and ends
			// in error code 1.
			MediaDescription mediaDesc = parser.getMediaDescriptions().elementAt(0);
			
			// Set the local setup attribute
			getMsrpMgr().setSecured(mediaDesc.protocol);
			MsrpConstants.Setup remoteSetup = SdpUtils.extractSetupWithDefault(mediaDesc);
			logger.debug("Remote setup attribute is %s", remoteSetup);
			// The local setup is derived from the remote setup, which defaults when absent, so the
			// two ends agree on who opens the MSRP connection.
			MsrpConstants.Setup localSetup = createSetupAnswer(remoteSetup);
			logger.debug("Local setup attribute is %s", localSetup);

			// Set the local SDP part in the dialog path
			String localSdp = generateSdp(localSetup);
			getDialogPath().setLocalContent(localSdp);
			
			// Test if the session should be interrupted
			if (isInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}

			// Local MSRP session
			if (localSetup.isPassive()) {
				// Passive mode: client wait a connection
				final MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
				session.setFailureReportOption(isMsrpFailureReportRequired());
				// Success reports are turned off, and failure reports follow the session setting.
				session.setSuccessReportOption(false);
	
		    	// Open the connection
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							// Open the connection
							getMsrpMgr().openMsrpSession();
						} catch (IOException e) {
							logger.error("Can't create the MSRP server session", e);
							handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
						}
					}
				};
				t.start();
			}
			
			// Test if the session should be interrupted
			if (isInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}

	        // Create 200 OK response
			logger.info("Send 200 OK");
			SipResponse resp = create200OKResponse();

	    	// The signalisation is established
	        getDialogPath().sigEstablished();

	        // Send response and analyze the received response
	        if (getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp).isSipAck()) {
	        	// ACK received
				handleAck(getMsrpMgr(), this, remoteSdp, localSetup, resp);
	        } else {
	        	// No ACK received: timeout
				logger.debug("No ACK received for INVITE");

	        	// Report error
        		handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_FAILED));
	        }
		} catch(Exception e) {
        	// Any unexpected exception ends the session with error code 1 and the exception
        	// message.
        	logger.error("Session initiation has failed", e);

        	// Unexpected error
			handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
    }
}
