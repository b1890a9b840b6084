package com.brasavik.rcs.core.ims.protocol.imdn;

/**
 * An IMDN document (RFC 5438): the ID of the reported message and its disposition status.
 */
public class ImdnDocument {

	/**
	 * MIME type of IMDN documents
	 */
	public static final String MIME_TYPE = "message/imdn+xml";

	/**
	 * Name space of IMDN documents
	 */
	public static final String IMDN_NAMESPACE = "urn:ietf:params:xml:ns:imdn";

	/**
	 * Status values
	 */
	public static final String DELIVERY_STATUS_DELIVERED = "delivered";
	public static final String DELIVERY_STATUS_DISPLAYED = "displayed";
	public static final String DELIVERY_STATUS_FAILED = "failed";
	public static final String DELIVERY_STATUS_ERROR = "error";
	public static final String DELIVERY_STATUS_FORBIDDEN = "forbidden";
	public static final String DELIVERY_STATUS_PROCESSED = "processed";

	/**
	 * Notification elements holding the status
	 */
	public static final String DELIVERY_NOTIFICATION = "delivery-notification";
	public static final String DISPLAY_NOTIFICATION = "display-notification";
	public static final String PROCESSING_NOTIFICATION = "processing-notification";

	private final String msgId;
	private final String status;
	private final String notificationType;
	private final String dateTime;

	public ImdnDocument(String msgId, String notificationType, String status, String dateTime) {
		this.msgId = msgId;
		this.notificationType = notificationType;
		this.status = status;
		this.dateTime = dateTime;
	}

	/**
	 * ID of the message the report is about
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * Status, for example "delivered" or "displayed"
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Element the status was found in, for example "delivery-notification"
	 */
	public String getNotificationType() {
		return notificationType;
	}

	/**
	 * Date and time of the report as written in it
	 */
	public String getDateTime() {
		return dateTime;
	}

	@Override
	public String toString() {
		return "ImdnDocument [msgId=" + msgId + ", status=" + status + "]";
	}
}
