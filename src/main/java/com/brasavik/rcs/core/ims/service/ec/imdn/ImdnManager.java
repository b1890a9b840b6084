package com.brasavik.rcs.core.ims.service.ec.imdn;

import com.brasavik.rcs.core.ims.protocol.cpim.CpimUtils;
import com.brasavik.rcs.core.ims.protocol.imdn.AbstractImdnManager;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.MimeManager;

/**
 * IMDN manager
 * 
 */
public class ImdnManager extends AbstractImdnManager {
	/**
	 * Constructor
	 * 
	 * @param parent Parent IMS service
	 */
	public ImdnManager(ImsService parent) {
		// IMDN handling is enabled according to whether enriched calling is supported in the
		// settings.
		super(parent, RcsSettings.getInstance().isEnrichedCallSupported());
	}

	@Override
	protected String buildCpimDeliveryReport(DeliveryStatus status) {
		return buildCpimDeliveryReport(status.msgId, status.status);
	}

	/**
	 * Build a CPIM delivery report
	 * 
	 * @param msgId Message ID
	 * @param status IMDN status
	 * @return CPIM delivery report
	 */
	public static String buildCpimDeliveryReport(String msgId, String status) {
		String report = ImdnUtils.buildDeliveryReport(msgId, status);
		// The CPIM From and To are fixed anonymous URIs with no display name, so reports never
		// carry the real identities.
		String from = "sip:anonymous@anonymous.invalid";
		String to = "sip:anonymous@anonymous.invalid";
		String display = null;
		return CpimUtils.buildCpimDeliveryReport(from, to, display, report);
	}

	/**
	 * Reports are sent with the enriched calling content type, which isImdnService looks for.
	 */
	@Override
	protected String getContentType() {
		return "application/vnd.gsma.encall+xml";
	}

	/**
	 * Nothing is done after a delivery status has been sent.
	 */
	@Override
	protected void onDeliveryStatusSent(DeliveryStatus info) {
		// Not used
	}

	public void sendMessageDeliveryStatusImmediately(String msgId, String status, String remote, String IMEI) {
		super.sendMessageDeliveryStatusImmediately(new DeliveryStatus(msgId, status, remote), IMEI);
	}

	/**
	 * Is a displayed notification service activated
	 * 
	 * @return Boolean
	 */
	@Override
	public boolean isDisplayedNotificationActivated() {
		// This always returns true, whatever the settings say.
		return true;
	}

	@Override
	public boolean isImdnService(SipRequest request) {
		// Check if an IMDN delivery report is included in the body
		String content = request.getContent();
		String contentType = request.getContentType();
		// Both tests must hold: the body declares the IMDN namespace and the type is the
		// enriched-call MIME type. A null body gives false.
		return (content != null && content.contains("imdn <urn:ietf:params:imdn>")
				&& MimeManager.contains(contentType, "application/vnd.gsma.encall+xml"));
	}

	/**
	 * Build a CPIM message
	 * 
	 * @param content Message content
	 * @param contentType MIME type of message content
	 * @param msgId Message ID
	 * @return CPIM message
	 */
	public static String buildCpimMessageWithImdn(String content, String contentType, String msgId) {
		String from = "sip:anonymous@anonymous.invalid";
		String to = "sip:anonymous@anonymous.invalid";
		return CpimUtils.buildCpimMessageWithImdn(
				from,
				to,
				msgId,
				content,
				contentType,
				false
		);
	}
}
