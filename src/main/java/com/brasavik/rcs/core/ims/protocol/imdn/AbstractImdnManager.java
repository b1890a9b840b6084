package com.brasavik.rcs.core.ims.protocol.imdn;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsEventManager;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.SessionAuthenticationAgent;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Sends IMDN delivery reports as SIP MESSAGE requests, one at a time from a queue, or at once.
 * Subclasses build the CPIM report and say what happens once it is sent.
 */
public abstract class AbstractImdnManager extends ImsEventManager {

	/**
	 * Feature tags of IM and CPM standalone messages
	 */
	private static final String FEATURE_TAG_IM = "+g.oma.sip-im";
	private static final String FEATURE_TAG_CPM_MSG = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg\"";

	/**
	 * A delivery status to send: the message, its status and the remote it goes to
	 */
	public static class DeliveryStatus {
		public final String conversationId;
		public final boolean isGroup;
		public final String contact;
		public final String msgId;
		public final String status;

		public DeliveryStatus(String contact, String msgId, String status) {
			this(null, false, contact, msgId, status);
		}

		public DeliveryStatus(String conversationId, boolean isGroup, String contact, String msgId, String status) {
			this.conversationId = conversationId;
			this.isGroup = isGroup;
			this.contact = contact;
			this.msgId = msgId;
			this.status = status;
		}

		@Override
		public String toString() {
			return "DeliveryStatus [msgId=" + msgId + ", status=" + status + ", contact=" + contact + "]";
		}
	}

	/**
	 * A status with the instance ID of the remote device it must reach
	 */
	private static final class TargetedDeliveryStatus {
		final DeliveryStatus deliveryStatus;
		final String remoteInstanceId;

		TargetedDeliveryStatus(DeliveryStatus deliveryStatus, String remoteInstanceId) {
			this.deliveryStatus = deliveryStatus;
			this.remoteInstanceId = remoteInstanceId;
		}
	}

	/**
	 * The logger
	 */
	protected Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param activated Whether reports are sent at all
	 */
	public AbstractImdnManager(ImsService parent, boolean activated) {
		super(parent, activated);
	}

	/**
	 * Builds the CPIM message carrying the report
	 */
	protected abstract String buildCpimDeliveryReport(DeliveryStatus deliveryStatus);

	/**
	 * Called once the report has been accepted by the network
	 */
	protected abstract void onDeliveryStatusSent(DeliveryStatus deliveryStatus);

	/**
	 * Are display reports sent
	 */
	public abstract boolean isDisplayedNotificationActivated();

	/**
	 * Does a received request carry a report for this service
	 */
	public abstract boolean isImdnService(SipRequest request);

	/**
	 * Content type of the SIP MESSAGE
	 */
	protected String getContentType() {
		return "message/cpim";
	}

	/**
	 * Feature tags of the SIP MESSAGE: the CPM standalone message service when CPM is on, else
	 * the OMA IM service
	 */
	protected List<String> getFeatureTags() {
		return Collections.singletonList(RcsSettings.getInstance().isImCPMEnabled() ? FEATURE_TAG_CPM_MSG : FEATURE_TAG_IM);
	}

	/**
	 * Queues a delivery status. Nothing is queued while the manager is not activated.
	 */
	public void sendMessageDeliveryStatus(DeliveryStatus deliveryStatus) {
		if (!isActivated()) {
			if (logger.isActivated()) {
				logger.debug("IMDN service not activated: " + deliveryStatus + " not sent");
			}
			return;
		}
		buffer.addObject(new TargetedDeliveryStatus(deliveryStatus, null));
	}

	/**
	 * Sends a delivery status at once on its own thread, past the queue
	 *
	 * @param deliveryStatus Status
	 * @param remoteInstanceId Instance ID of the remote device, or null
	 */
	public void sendMessageDeliveryStatusImmediately(final DeliveryStatus deliveryStatus, final String remoteInstanceId) {
		if (!isActivated()) {
			if (logger.isActivated()) {
				logger.debug("IMDN service not activated: " + deliveryStatus + " not sent");
			}
			return;
		}
		new Thread("ImdnImmediate") {
			@Override
			public void run() {
				sendSipMessageDeliveryStatus(new TargetedDeliveryStatus(deliveryStatus, remoteInstanceId));
			}
		}.start();
	}

	/**
	 * Builds the SIP MESSAGE of a report
	 *
	 * @param dlgPath Dialog path
	 * @param deliveryStatus Status
	 * @return Request
	 * @throws Exception when it can't be built
	 */
	protected SipRequest createSipMessageRequest(SipDialogPath dlgPath, DeliveryStatus deliveryStatus) throws Exception {
		String cpim = buildCpimDeliveryReport(deliveryStatus);
		String[] tags = getFeatureTags().toArray(new String[0]);
		return SipMessageFactory.createMessage(dlgPath, tags, tags, getContentType(), cpim.getBytes(StringUtils.UTF8));
	}

	/**
	 * Background processing: sends the queued reports one after another until terminated
	 */
	@Override
	public void run() {
		if (logger.isActivated()) {
			logger.info("Start background processing");
		}
		while (true) {
			Object object = buffer.getObject();
			if (object == null) {
				break;
			}
			try {
				sendSipMessageDeliveryStatus((TargetedDeliveryStatus) object);
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Unexpected exception", e);
				}
			}
		}
		if (logger.isActivated()) {
			logger.info("End of background processing");
		}
	}

	/**
	 * Sends one report, answering a 407 challenge once
	 */
	private void sendSipMessageDeliveryStatus(TargetedDeliveryStatus targeted) {
		DeliveryStatus deliveryStatus = targeted.deliveryStatus;
		try {
			if (logger.isActivated()) {
				logger.debug("Send delivery status " + deliveryStatus.status + " for message " + deliveryStatus.msgId);
			}
			ImsModule imsModule = getImsModule();
			String target = SipUtils.formatNumberToSipUri(deliveryStatus.contact);
			SessionAuthenticationAgent authenticationAgent = new SessionAuthenticationAgent(imsModule);
			SipDialogPath dialogPath = SipDialogPath.createOriginatingDialogPath(
					imsModule.getSipManager().getSipStack(),
					imsModule.getSipManager().getSipStack().generateCallId(),
					target,
					ImsModule.IMS_USER_PROFILE.getPublicUri(),
					target,
					imsModule.getSipManager().getSipStack().getServiceRoutePath());

			SipRequest request = createRequest(dialogPath, targeted);
			SipTransactionContext ctx = imsModule.getSipManager().sendSipMessageAndWait(request);
			if (ctx.getStatusCode() == 407) {
				authenticationAgent.readProxyAuthenticateHeader(ctx.getSipResponse());
				dialogPath.incrementCseq();
				request = createRequest(dialogPath, targeted);
				authenticationAgent.setProxyAuthorizationHeader(request);
				ctx = imsModule.getSipManager().sendSipMessageAndWait(request);
			}

			if (ctx.getStatusCode() == 200 || ctx.getStatusCode() == 202) {
				if (logger.isActivated()) {
					logger.info("20x OK response received");
				}
				onDeliveryStatusSent(deliveryStatus);
			} else if (logger.isActivated()) {
				logger.info("Delivery status has failed: " + ctx.getStatusCode() + " response received");
			}
		} catch (Exception e) {
			if (logger.isActivated()) {
				logger.error("Delivery status has failed", e);
			}
		}
	}

	private SipRequest createRequest(SipDialogPath dialogPath, TargetedDeliveryStatus targeted) throws Exception {
		SipRequest request = createSipMessageRequest(dialogPath, targeted.deliveryStatus);
		if (targeted.remoteInstanceId != null && targeted.remoteInstanceId.length() > 0) {
			// Reaches only the device that sent the reported message
			request.addHeader("Accept-Contact", "*;+sip.instance=\"" + targeted.remoteInstanceId + "\";explicit;require");
		}
		return request;
	}
}
