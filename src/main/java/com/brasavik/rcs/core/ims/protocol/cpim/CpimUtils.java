package com.brasavik.rcs.core.ims.protocol.cpim;

import com.brasavik.rcs.core.ims.protocol.imdn.ImdnDocument;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnUtils;
import com.brasavik.rcs.utils.DateUtils;
import com.brasavik.rcs.utils.IdGenerator;

import java.nio.charset.StandardCharsets;

/**
 * Builds CPIM messages, with and without IMDN headers, and reads the delivery reports they carry.
 */
public class CpimUtils {

	private static final String CRLF = "\r\n";

	/**
	 * IMDN name space declaration
	 */
	public static final String IMDN_NS = "imdn <urn:ietf:params:imdn>";

	/**
	 * IMDN route header that a report copies from the message's IMDN-Record-Route
	 */
	public static final String HEADER_IMDN_ROUTE = "imdn.IMDN-Route";

	/**
	 * Disposition notifications asked for in a message
	 */
	public static final String DISPOSITION_DELIVERY = "positive-delivery";
	public static final String DISPOSITION_DELIVERY_AND_DISPLAY = "positive-delivery, display";

	/**
	 * Builds a CPIM message without IMDN headers
	 *
	 * @param from From address
	 * @param to To address, or null for none (group messages)
	 * @param content Content
	 * @param contentType Content type
	 * @return CPIM message
	 */
	public static String buildCpimMessage(String from, String to, String content, String contentType) {
		StringBuilder cpim = new StringBuilder();
		appendAddresses(cpim, from, to);
		appendContent(cpim, content, contentType, null);
		return cpim.toString();
	}

	/**
	 * Builds a CPIM message that asks for a delivery notification, and for a display
	 * notification when displayedRequested is set
	 *
	 * @param from From address
	 * @param to To address, or null for none
	 * @param msgId Message ID
	 * @param content Content
	 * @param contentType Content type
	 * @param displayedRequested Also ask for a display notification
	 * @return CPIM message
	 */
	public static String buildCpimMessageWithImdn(String from, String to, String msgId, String content,
			String contentType, boolean displayedRequested) {
		StringBuilder cpim = new StringBuilder();
		appendAddresses(cpim, from, to);
		cpim.append(CpimMessage.HEADER_NS).append(": ").append(IMDN_NS).append(CRLF);
		cpim.append(CpimMessage.HEADER_MSG_ID).append(": ").append(msgId).append(CRLF);
		cpim.append(CpimMessage.HEADER_DATETIME).append(": ").append(DateUtils.encodeDate(System.currentTimeMillis()))
				.append(CRLF);
		cpim.append(CpimMessage.HEADER_DISPOSITION_NOTIF).append(": ")
				.append(displayedRequested ? DISPOSITION_DELIVERY_AND_DISPLAY : DISPOSITION_DELIVERY).append(CRLF);
		appendContent(cpim, content, contentType, null);
		return cpim.toString();
	}

	/**
	 * Builds a CPIM message carrying an IMDN report
	 *
	 * @param from From address
	 * @param to To address
	 * @param imdnRoute IMDN route taken from the reported message, or null
	 * @param content IMDN document
	 * @return CPIM message
	 */
	public static String buildCpimDeliveryReport(String from, String to, String imdnRoute, String content) {
		StringBuilder cpim = new StringBuilder();
		appendAddresses(cpim, from, to);
		cpim.append(CpimMessage.HEADER_NS).append(": ").append(IMDN_NS).append(CRLF);
		cpim.append(CpimMessage.HEADER_MSG_ID).append(": ").append(IdGenerator.generateMessageID()).append(CRLF);
		cpim.append(CpimMessage.HEADER_DATETIME).append(": ").append(DateUtils.encodeDate(System.currentTimeMillis()))
				.append(CRLF);
		if (imdnRoute != null && imdnRoute.length() > 0) {
			cpim.append(HEADER_IMDN_ROUTE).append(": ").append(imdnRoute).append(CRLF);
		}
		appendContent(cpim, content, ImdnDocument.MIME_TYPE, "notification");
		return cpim.toString();
	}

	/**
	 * Reads the IMDN document of a CPIM delivery report
	 *
	 * @param cpim CPIM message
	 * @return IMDN document, or null if the message is no report or can't be read
	 */
	public static ImdnDocument parseCpimDeliveryReport(String cpim) {
		if (cpim == null) {
			return null;
		}
		try {
			CpimMessage message = new CpimParser(cpim).getCpimMessage();
			String contentType = message.getContentType();
			if (contentType == null || !contentType.toLowerCase().contains(ImdnDocument.MIME_TYPE)) {
				return null;
			}
			return ImdnUtils.parseDeliveryReport(message.getMessageContent());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Puts an address between angle brackets unless it is already written that way
	 */
	public static String formatCpimAddress(String address) {
		String trimmed = address.trim();
		return trimmed.endsWith(">") ? trimmed : "<" + trimmed + ">";
	}

	private static void appendAddresses(StringBuilder cpim, String from, String to) {
		if (from != null) {
			cpim.append(CpimMessage.HEADER_FROM).append(": ").append(formatCpimAddress(from)).append(CRLF);
		}
		if (to != null) {
			cpim.append(CpimMessage.HEADER_TO).append(": ").append(formatCpimAddress(to)).append(CRLF);
		}
	}

	private static void appendContent(StringBuilder cpim, String content, String contentType, String disposition) {
		String body = content != null ? content : "";
		cpim.append(CRLF);
		cpim.append(CpimMessage.HEADER_CONTENT_TYPE).append(": ").append(contentType);
		if (contentType != null && contentType.startsWith("text/") && !contentType.contains("charset")) {
			cpim.append("; charset=utf-8");
		}
		cpim.append(CRLF);
		if (disposition != null) {
			cpim.append("Content-Disposition: ").append(disposition).append(CRLF);
		}
		cpim.append(CpimMessage.HEADER_CONTENT_LENGTH).append(": ")
				.append(body.getBytes(StandardCharsets.UTF_8).length).append(CRLF);
		cpim.append(CRLF);
		cpim.append(body);
	}
}
