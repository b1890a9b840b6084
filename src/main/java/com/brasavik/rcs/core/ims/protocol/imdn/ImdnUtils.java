package com.brasavik.rcs.core.ims.protocol.imdn;

import com.brasavik.rcs.utils.DateUtils;
import com.brasavik.rcs.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Builds and reads IMDN delivery reports.
 */
public class ImdnUtils {

	/**
	 * Builds an IMDN report for a message
	 *
	 * @param msgId ID of the reported message
	 * @param status Status, for example "delivered" or "displayed"
	 * @return IMDN document
	 */
	public static String buildDeliveryReport(String msgId, String status) {
		String notification;
		if (ImdnDocument.DELIVERY_STATUS_DISPLAYED.equalsIgnoreCase(status)) {
			notification = ImdnDocument.DISPLAY_NOTIFICATION;
		} else if (ImdnDocument.DELIVERY_STATUS_PROCESSED.equalsIgnoreCase(status)) {
			notification = ImdnDocument.PROCESSING_NOTIFICATION;
		} else {
			notification = ImdnDocument.DELIVERY_NOTIFICATION;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<imdn xmlns=\"" + ImdnDocument.IMDN_NAMESPACE + "\">"
				+ "<message-id>" + StringUtils.encodeXML(msgId) + "</message-id>"
				+ "<datetime>" + DateUtils.encodeDate(System.currentTimeMillis()) + "</datetime>"
				+ "<" + notification + "><status><" + status + "/></status></" + notification + ">"
				+ "</imdn>";
	}

	/**
	 * Reads an IMDN report
	 *
	 * @param xml IMDN document
	 * @return Document, or null when it holds no message ID and status
	 * @throws Exception when the XML can't be parsed
	 */
	public static ImdnDocument parseDeliveryReport(String xml) throws Exception {
		ImdnHandler handler = new ImdnHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// Feature not supported by this parser, external entities are still not resolved
		}
		factory.newSAXParser().parse(new InputSource(new StringReader(xml.trim())), handler);
		if (handler.msgId == null || handler.status == null) {
			return null;
		}
		return new ImdnDocument(handler.msgId, handler.notification, handler.status, handler.dateTime);
	}

	private static final class ImdnHandler extends DefaultHandler {
		private final StringBuilder text = new StringBuilder();
		private String current;
		private boolean inStatus;
		String msgId;
		String dateTime;
		String notification;
		String status;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			String name = localName != null && localName.length() > 0 ? localName : qName;
			text.setLength(0);
			current = name;
			if (inStatus && status == null) {
				status = name;
			} else if ("status".equals(name)) {
				inStatus = true;
			} else if (name.endsWith("-notification")) {
				notification = name;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			String name = localName != null && localName.length() > 0 ? localName : qName;
			if ("message-id".equals(name)) {
				msgId = text.toString().trim();
			} else if ("datetime".equals(name)) {
				dateTime = text.toString().trim();
			} else if ("status".equals(name)) {
				inStatus = false;
			}
			current = null;
		}

		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (current != null) {
				text.append(ch, start, length);
			}
		}
	}
}
