package com.brasavik.rcs.core.ims.service.im.chat.revoke;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.SessionAuthenticationAgent;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.MultiPeriodicRefresher;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * Sends and receives message revocation requests and responses as standalone SIP MESSAGE requests.
 * For each revoked message id it keeps a timer that hands the message to SMS fallback on success
 * or on timeout.
 */
public class MessageRevokeManager {

    /**
     * Timer for the revocation operation
     * Timer is started when the initiator is waiting for a response from the remote for a revocation request
     */
    private final HashMap<String, RevocationOperationTimer> revocationOperationTimerHashMap
    		= new HashMap<String, MessageRevokeManager.RevocationOperationTimer>();
	private InstantMessagingService imService;

	/**
	 * start() sets this only when the configured revoke timer is positive. While it is false
	 * nothing is sent, and incoming revoke messages get 406.
	 */
	private boolean isRunning;

	/**
	 * Logger
	 */
	protected Logger logger = Logger.getLogger(this.getClass().getName());


	/**
	 * Constructor
	 *
	 * @param imService
	 */
	public MessageRevokeManager(InstantMessagingService imService) {
		this.imService = imService;
	}

	/**
	 * Clear the revocation operation timers.
	 */
	private void clearRevocationOperationTimers() {
		// Each timer is stopped before the map is cleared, so none fires after the manager stops.
		synchronized (revocationOperationTimerHashMap) {
			for (RevocationOperationTimer revocationOperationTimer : revocationOperationTimerHashMap.values())
				revocationOperationTimer.stopTimer();
			revocationOperationTimerHashMap.clear();
		}
	}

	/**
	 * Create a SIP MESSAGE request
	 *
	 * @param dialog
	 *            SIP dialog path
	 * @param isRevoking
	 *            Indicates if the signal is revoking (not a revocation request)
	 * @param content
	 *            MESSAGE Content
	 * @return SIP request
	 * @throws SipException
	 */
	private static SipRequest createSipRevokeMessage(SipDialogPath dialog, boolean isRevoking, @NonNull String content)
			throws SipException {
		// Create MESSAGE request
		List<String> featureTags;
		List<String> acceptContactTags;
		// Requests and responses share the feature tags and differ only in their Accept-Contact
		// tags.
		if (isRevoking) {
			featureTags = ChatUtils.getSupportedFeatureTagsForChatRevoke();
			acceptContactTags = ChatUtils.getAcceptContactTagsForChatRevokeResponse();
		} else {
			featureTags = ChatUtils.getSupportedFeatureTagsForChatRevoke();
			acceptContactTags = ChatUtils.getAcceptContactTagsForChatRevokeRequest();
		}

		// The body is always encoded as UTF-8.
		return SipMessageFactory.createMessage(dialog, featureTags.toArray(new String[0]), acceptContactTags.toArray(new String[0]), MessageRevokeInfo.MIME_TYPE, content.getBytes(StringUtils.UTF8));
	}

	/**
	 * Is message revocation service?
	 *
	 * @param request
	 *            SIP request
	 * @return Boolean
	 */
	public static boolean isMessageRevocationService(SipRequest request) {
		String contentType = request.getContentType();
		return ChatUtils.isMessageRevokeType(contentType);
	}

	/**
	 * Send a message Revoke
	 *
	 * @param to
	 *          The number remote party.
	 * @param isRevoking
	 *          Indicates if the signal is revoking (not a revocation request)
	 * @param input
	 *          The message revocation content
	 * @return <i>true</i> if the message was sent, <i>false</i> otherwise.
	 */
	private boolean sendSipMessageRevoke(@NonNull String to, boolean isRevoking, String input) {
		// A stopped manager sends nothing and reports failure.
		if (!isRunning) {
			return false;
		}

		try {
			if (logger.isActivated()) {
				logger.debug("Send SIP message revoke");
			}
			// The agent is kept across both attempts so that the challenge read from the 407 can
			// authorize the second MESSAGE.
			SessionAuthenticationAgent authenticationAgent = new SessionAuthenticationAgent(getImsModule());
			// Each revoke message gets a new dialog with a new Call-ID; the target and To are the
			// remote number as a SIP URI.
			SipDialogPath dialog = SipDialogPath.createOriginatingDialogPath(
					getImsModule().getSipManager().getSipStack(),
					getImsModule().getSipManager().getSipStack().generateCallId(),
					SipUtils.formatNumberToSipUri(to),
					ImsModule.IMS_USER_PROFILE.getPublicUri(),
					SipUtils.formatNumberToSipUri(to),
					getImsModule().getSipManager().getSipStack().getServiceRoutePath());

			if (logger.isActivated()) {
				logger.info("Send first MESSAGE");
			}

			SipRequest revokeRequest = createSipRevokeMessage(dialog, isRevoking, input);
			SipTransactionContext ctx = getImsModule().getSipManager()
					.sendSipMessageAndWait(revokeRequest);
			// On 407, the message is resent once with credentials; any non-2xx result on the retry
			// counts as failure.
			if (ctx.getStatusCode() == 407) {
				if (logger.isActivated()) {
					logger.info("407 response received");
				}
				// Set the Authorization header
				authenticationAgent.readProxyAuthenticateHeader(ctx.getSipResponse());

				// The retried request must carry a higher CSeq within the same dialog.
				dialog.incrementCseq();
				if (logger.isActivated()) {
					logger.info("Send second MESSAGE");
				}

				revokeRequest = createSipRevokeMessage(dialog, isRevoking, input);
				authenticationAgent.setProxyAuthorizationHeader(revokeRequest);
				ctx = getImsModule().getSipManager().sendSipMessageAndWait(revokeRequest);
				// Both 200 and 202 count as accepted.
				if (ctx.getStatusCode() == 200 || ctx.getStatusCode() == 202) {
					if (logger.isActivated()) {
						logger.info("20x OK response received");
					}
					return true;
				} else {
					// Error
					if (logger.isActivated()) {
						logger.info("Message revoke has failed: %s response received", ctx.getStatusCode());
					}
				}
			} else if (ctx.getStatusCode() == 200 || ctx.getStatusCode() == 202) {
				if (logger.isActivated()) {
					logger.info("20x OK response received");
				}
				return true;
			} else {
				// Error
				if (logger.isActivated()) {
					logger.info("Message revoke has failed: %s response received", ctx.getStatusCode());
				}
			}
		} catch (Exception e) {
			if (logger.isActivated()) {
				logger.error("Message revoke has failed", e);
			}
		}

		// Every other status, and every exception, ends here; callers only see false.
		return false;
	}

	/**
	 * Track the Revoke request to check if the initiator gets a response before
	 * the SIP transaction timeout defined in the settings.
	 *
	 * @param msgId
	 */
	private void startRevokeOperationTimer(String msgId) {
		synchronized (revocationOperationTimerHashMap) {
			logger.debug("Start revoke response timer for %s", msgId);

            // A repeated request for the same id restarts the existing timer instead of adding a
            // second one.
            RevocationOperationTimer revocationOperationTimer = revocationOperationTimerHashMap.get(msgId);
            if (revocationOperationTimer == null) {
            	revocationOperationTimer = new RevocationOperationTimer(msgId);
            	revocationOperationTimer.startTimer(RcsSettings.getInstance().getSipTransactionTimeout(), 1);
            	revocationOperationTimerHashMap.put(msgId, revocationOperationTimer);
            } else
            	revocationOperationTimer.restartTimer(RcsSettings.getInstance().getSipTransactionTimeout(), 1);
		}
	}

	/**
	 * Stop the operation timer when the initiator gets a response.
	 * A successful revocation triggers the SMS fallback.
	 *
	 * @param msgId
	 * @param success
	 */
	private void stopRevokeOperationTimer(String msgId, boolean success) {
		synchronized (revocationOperationTimerHashMap) {
			logger.debug("Stop revoke response timer for %s : %s", msgId, success);

			// With no timer the response is late or unexpected, and nothing happens.
			RevocationOperationTimer revocationOperationTimer = revocationOperationTimerHashMap.get(msgId);
			if (revocationOperationTimer != null) {
				// A success response triggers SMS fallback; a failure response only stops the
				// timer.
				if (success)
					revocationOperationTimer.stopTimerAndFallback();
				else
					revocationOperationTimer.stopTimer();

				// Removing the entry turns a duplicate response into a no-op.
				revocationOperationTimerHashMap.remove(msgId);
			}
		}
	}

	/**
	 * Get the IMS module
	 *
	 * @return IMS module
	 */
	protected ImsModule getImsModule() {
		return imService.getImsModule();
	}

	/**
	 * Returns true if this message revocation manager is running.
	 *
	 * @return true if this message revocation manager is running
	 */
	public boolean isMessageRevokeActivated() {
		return isRunning;
	}

	/**
	 * MessageRevokeManager's method to process the message revocation request
	 * or response.
	 *
	 * @param revokeRequest
	 *            the SIP request
	 *
	 */
	public void receiveRevokeMessage(SipRequest revokeRequest) {
		// The 200 OK is sent before the body is parsed, so the remote gets 200 even if the content
		// later fails.
		if (this.isRunning) {
			try {
				if (logger.isActivated()) {
					logger.debug("Receive revoke message");
				}

				if (logger.isActivated()) {
					logger.info("Send 200 OK");
				}

				// Send 200 OK
				SipResponse response = SipMessageFactory.createResponse(
						revokeRequest, IdGenerator.getIdentifier(), 200);

				getImsModule().getSipManager().sendSipResponse(response);
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Can't send 200 OK response", e);
				}
				// If the 200 OK cannot be sent, the content is not processed.
				return;
			}

			try {
				// A body without an imRevoke root parses to null; the exception that follows is
				// caught and logged below.
				MessageRevokeInfo revokeInfo = MessageRevokeInfo.parse(revokeRequest.getContent());

				if (revokeInfo.isResponse()) {
					// Only a response from the number the request was sent to stops the timer.
					if (isRevocationRecipient(revokeInfo.msgId, revokeInfo.from)) {
						stopRevokeOperationTimer(revokeInfo.msgId, revokeInfo.isSuccess());
					} else {
						logger.debug("Revoke response for %s ignored: unexpected sender", revokeInfo.msgId);
					}
				} else {
					// revocation request
					MessageInfo messageInfo = RichMessaging.getInstance().getMessageInfo(revokeInfo.msgId);

					// Requests for unknown message ids get no revoke response.
					if (messageInfo != null) {
						// Revocation succeeds only while the message is undelivered. Roles swap
						// here: our public URI is From and the requester is To.
						String revokeResponse = MessageRevokeUtils.buildRevokeResponse(
								revokeInfo.msgId,
								ImsModule.IMS_USER_PROFILE.getPublicUri(),
								revokeInfo.from,
								!messageInfo.isDelivered());

						// The response goes out as a separate MESSAGE using the response
						// Accept-Contact tags.
						boolean success = sendSipMessageRevoke(revokeInfo.from, true, revokeResponse);
						logger.debug("Revoke response result for %s: %s", revokeInfo.msgId, success);
					}
				}
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.warn("Error receiving message revoke", e);
				}
			}
		} else {
			// The 406 tells the remote side that revocation is disabled here.
			try {
				if (logger.isActivated()) {
					logger.info("Send 406 NOT ACCEPTABLE");
				}
				// Send error 406 Not Acceptable
				SipResponse resp = SipMessageFactory.createResponse(revokeRequest, IdGenerator.getIdentifier(), 406);

				getImsModule().getSipManager().sendSipResponse(resp);
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Can't send 406 NOT ACCEPTABLE response", e);
				}
			}
		}
	}

	/**
	 * Send a message Revoke.
	 *
	 * @param to
	 *            The number remote party.
	 * @param msgId
	 *            Message Id to revoke
	 * @param waitForRevoke
	 *            Start a timer waiting for a response from the remote party
	 * @return <i>true</i> if the message was sent, <i>false</i> otherwise.
	 */
	public boolean sendMessageRevokeRequest(String to, String msgId, boolean waitForRevoke) {
		if (!isRunning) {
			logger.debug("Revoke request not executed! Invalid operation state.");
			return false;
		}

		String revokeRequest = MessageRevokeUtils.buildRevokeRequest(msgId, ImsModule.IMS_USER_PROFILE.getPublicUri(), to);
		boolean success = sendSipMessageRevoke(to, false, revokeRequest);

		logger.debug("Revoke request result for %s: %s; waiting for Revoke message: %s)", msgId, success, waitForRevoke);
		// A timer is kept only when the request was accepted and the caller wants to wait.
		if (success && waitForRevoke) {
			// The lock is held across start and lookup so the contact is set before any response
			// can be matched. The lock is reentrant, so startRevokeOperationTimer may take it
			// again.
			synchronized (revocationOperationTimerHashMap) {
				startRevokeOperationTimer(msgId);
				RevocationOperationTimer revocationOperationTimer = revocationOperationTimerHashMap.get(msgId);
				// A timer whose contact is still null rejects every response.
				if (revocationOperationTimer != null)
					revocationOperationTimer.contact = to;
			}
		}

		return success;
	}

	/**
	 * Checks that a revoke response comes from the party the request was sent to.
	 *
	 * @param msgId
	 * @param from
	 * @return true if the sender matches the revocation recipient
	 */
	private boolean isRevocationRecipient(String msgId, String from) {
		// Responses without Message-ID or From are rejected.
		if (msgId == null || from == null) {
			return false;
		}
		synchronized (revocationOperationTimerHashMap) {
			RevocationOperationTimer revocationOperationTimer = revocationOperationTimerHashMap.get(msgId);
			if (revocationOperationTimer == null || revocationOperationTimer.contact == null) {
				return false;
			}
			// The stored contact goes through the same URI round trip the parser applies to From,
			// so both sides compare as numbers.
			String expected = SipUtils.extractNumberFromUri(SipUtils.formatNumberToSipUri(revocationOperationTimer.contact));
			return from.equals(expected);
		}
	}

	public void start() {
		// A revoke timer setting of zero or less leaves the manager disabled.
		isRunning = RcsSettings.getInstance().getChatRevokeTimer() > 0;
	}

	public void stop() {
		if (logger.isActivated()) {
			logger.info("Stop message revoke manager");
		}

		// Cleared first so new sends are refused while the timers are being stopped.
		isRunning = false;
		clearRevocationOperationTimers();
	}

	/**
	 * Revocation operation timer
	 *
	 */
	private class RevocationOperationTimer extends MultiPeriodicRefresher {
		/**
		 * Total budget in seconds; periodicProcessing compares it with elapsed whole seconds.
		 */
		private int timeout;
		private long timerTimestamp = 0;
		private String msgId;
		private String contact;

		RevocationOperationTimer(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public void periodicProcessing() {
			// Check elapsed interval
			int period = (int) ((SystemClock.elapsedRealtime() - timerTimestamp) / 1000) + 1;
			int delay = timeout - period;
			if (logger.isActivated()) {
				logger.debug("Check revocation operation: period=" + period + ", remaining=" + delay);
			}

			// Expiry falls back to SMS, just as a success response does.
			if (period >= timeout) {
				if (logger.isActivated()) {
					logger.debug("Revocation timer expired for %s", msgId);
				}
				synchronized (revocationOperationTimerHashMap) {
					if (revocationOperationTimerHashMap.get(msgId) == this) {
						revocationOperationTimerHashMap.remove(msgId);
						this.stopTimerAndFallback();
					}
				}
			} else {
				// Rearms for the remaining seconds; the timeout field keeps the original total.
				restartTimer(delay, 1);
			}
		}

		@Override
		public synchronized void restartTimer(int timeout, double unit) {
			super.restartTimer(timeout, unit);
		}

		@Override
		public synchronized void startTimer(int timeout, double unit) {
			this.timerTimestamp = SystemClock.elapsedRealtime();
			super.startTimer(timeout, unit);
			// Saved after arming; restartTimer leaves it unchanged, so it stays the total budget.
			this.timeout = timeout;
		}

		/**
		 * Used both for a success response and for expiry; in both cases the message id goes to
		 * SMS fallback.
		 */
		void stopTimerAndFallback() {
			if (logger.isActivated()) {
				logger.debug("Stopping revocation operation timer with SMS fallback for %s", msgId);
			}

			super.stopTimer();
			imService.getSmsFallbackManager().fallback(msgId);
		}
	}
}
