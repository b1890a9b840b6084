package com.brasavik.rcs.core.ims.protocol.cpim;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A CPIM message (RFC 3862): message headers, content headers and the content.
 */
public class CpimMessage {

	/**
	 * MIME type of CPIM messages
	 */
	public static final String MIME_TYPE = "message/cpim";

	/**
	 * Message headers
	 */
	public static final String HEADER_FROM = "From";
	public static final String HEADER_TO = "To";
	public static final String HEADER_NS = "NS";
	public static final String HEADER_DATETIME = "DateTime";

	/**
	 * IMDN headers, in the "imdn" name space
	 */
	public static final String HEADER_MSG_ID = "imdn.Message-ID";
	public static final String HEADER_DISPOSITION_NOTIF = "imdn.Disposition-Notification";
	public static final String HEADER_IMDN_RECORD_ROUTE = "imdn.IMDN-Record-Route";

	/**
	 * Content headers
	 */
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_CONTENT_LENGTH = "Content-Length";

	private final Map<String, String> headers;
	private final Map<String, String> contentHeaders;
	private final String messageContent;

	/**
	 * Constructor
	 *
	 * @param headers Message headers
	 * @param contentHeaders Content headers
	 * @param messageContent Content
	 */
	public CpimMessage(Map<String, String> headers, Map<String, String> contentHeaders, String messageContent) {
		this.headers = headers != null ? headers : new LinkedHashMap<String, String>();
		this.contentHeaders = contentHeaders != null ? contentHeaders : new LinkedHashMap<String, String>();
		this.messageContent = messageContent;
	}

	/**
	 * Returns a message header, matching the name without regard to case
	 *
	 * @param name Header name, for example "From" or "imdn.Message-ID"
	 * @return Value or null
	 */
	public String getHeader(String name) {
		return find(headers, name);
	}

	/**
	 * Returns a content header, matching the name without regard to case
	 */
	public String getContentHeader(String name) {
		return find(contentHeaders, name);
	}

	/**
	 * Content type of the content, parameters included
	 */
	public String getContentType() {
		return getContentHeader(HEADER_CONTENT_TYPE);
	}

	public String getMessageContent() {
		return messageContent;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	private static String find(Map<String, String> map, String name) {
		String value = map.get(name);
		if (value == null && name != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(name)) {
					return entry.getValue();
				}
			}
		}
		return value;
	}

	@Override
	public String toString() {
		return "CpimMessage [headers=" + headers + ", contentHeaders=" + contentHeaders + "]";
	}
}
