package com.brasavik.rcs.core.ims.service.im.chat.revoke;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Message revoke description class.
 * 
 */
public class MessageRevokeInfo {
	/**
	 * Mime type for RCS Revocation messages
	 */
	public static String MIME_TYPE = "application/vnd.gsma.rcsrevoke+xml";

	/**
	 * XML root node
	 */
	private static final String NODENAME_ROOT = "imRevoke";

	/**
	 * XML node name for "Message-ID"
	 */
	private static final String NODENAME_MESSAGEID = "Message-ID";

	/**
	 * XML node name for "result"
	 */
	private static final String NODENAME_RESULT = "result";

	/**
	 * XML node name for "From"
	 */
	private static final String NODENAME_FROM = "From";

	/**
	 * XML node name for "To"
	 */
	private static final String NODENAME_TO = "To";

	/**
	 * Revoke successfully response
	 */
	static final String RESPONSE_SUCCESS = "success";
	
	/**
	 * Revoke failed response
	 */
	static final String RESPONSE_FAILURE = "failure";

	/**
	 * Message ID
	 */
	String msgId;
	
	/**
	 * Revoke response
	 */
	String result;
	
	/**
	 * From_ID
	 */
	String from;
	
	/**
	 * To_ID
	 */
	String to;

	/**
	 * Constructor
	 */
	MessageRevokeInfo() {		
	}

	/**
	 * Parse the message revocation info
	 * 
	 * @param input
	 *            the message revocation content
	 * @return the message revocation info
	 */
	public static MessageRevokeInfo parse(@NonNull String input) throws Exception {
		// Returns null when no imRevoke root element is present; malformed XML throws.
		return new Parser(input.getBytes()).parse();
	}

	/**
	 * Returns the "From" ID
	 * 
	 * @return the "From" ID
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * Returns the "Message-ID"
	 * 
	 * @return the "Message-ID"
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * Returns the "To" ID
	 * 
	 * @return the "To" ID
	 */
	public String getTo() {
		return to;
	}

	/**
	 * Checks if the instance contains a revocation response.
	 * If not, the instance contains a revocation request
	 * 
	 * @return true if a result is present
	 */
	public boolean isResponse() {
		// A request has no result element, so result stays null; any result text makes this a
		// response.
		return result != null;
	}

    /**
     * Check if the result is "success"
     * 
     * @return true if the result is "success"
     */
	public boolean isSuccess() {
		// The parser turns every result other than "success" into "failure".
		return RESPONSE_SUCCESS.equals(result);
	}

	/**
	 * Returns the string representation of the message revocation info
	 *
	 * @return a string
	 */
	@Override
	public String toString() {
		// Elements are written in a fixed order (Message-ID, result, From, To), each ending with
		// CRLF. From and To are turned into SIP URIs here, and the parser turns them back into
		// numbers.
		StringBuilder builder = new StringBuilder();
		// XML header and root node
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<" + NODENAME_ROOT + " xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:rcsrevoke\">\r\n");
		// Message ID
		builder.append("<" + NODENAME_MESSAGEID + ">").append(msgId).append("</" + NODENAME_MESSAGEID + ">\r\n");
		// Revoke response, not used for requests
		if (result != null) {
			// Only responses carry a result; requests leave out the element.
			builder.append("<" + NODENAME_RESULT + ">").append(result).append("</" + NODENAME_RESULT + ">\r\n");
		}
		// "From" ID
		builder.append("<" + NODENAME_FROM + ">").append(SipUtils.formatNumberToSipUri(from)).append("</" + NODENAME_FROM + ">\r\n");
		// "To" Id
		builder.append("<" + NODENAME_TO + ">").append(SipUtils.formatNumberToSipUri(to)).append("</" + NODENAME_TO + ">\r\n");
		builder.append("</" + NODENAME_ROOT + ">");
		return builder.toString();
	}

	/**
	 * Message revocation parser
	 */
	public static class Parser extends DefaultHandler {
		// Parser data
		private byte[] input = null;
		/**
		 * Holds the text of the current element. It is reset at every start tag, so an element's
		 * value is the text after its last child start tag.
		 */
		protected StringBuffer accumulator;
		protected MessageRevokeInfo infoDocument;
		/**
		 * Constructor
		 * 
		 * @param input
		 *            Data to be parsed
		 */
		public Parser(byte[] input) {
			this.input = input;
		}
		@Override
		public void characters(char[] ch, int start, int length) {
			// SAX may deliver one text node in several chunks; appending joins them.
			accumulator.append(ch, start, length);
		}

		@Override
		public void endDocument() {
		}

		@Override
		public void endElement(String uri, String localName, String name) {
			// Elements ending before the imRevoke root is seen are ignored, and so is everything
			// when there is no root.
			if (infoDocument == null) {
				return;
			}

			// Unknown elements are ignored; a repeated element overwrites the earlier value.
			if (NODENAME_MESSAGEID.equals(localName)) {
				infoDocument.msgId = accumulator.toString().trim();
			} else if (NODENAME_RESULT.equals(localName)) {
				// Anything other than exactly "success" after trimming, including empty text,
				// counts as failure.
				if (RESPONSE_SUCCESS.equals(accumulator.toString().trim())) {
					infoDocument.result = RESPONSE_SUCCESS;
				} else {
					infoDocument.result = RESPONSE_FAILURE;
				}
			} else if (NODENAME_FROM.equals(localName)) {
				// The number form is stored, so toString has to convert it back to a SIP URI.
				infoDocument.from = SipUtils.extractNumberFromUri(accumulator.toString().trim());
			} else if (NODENAME_TO.equals(localName)) {
				infoDocument.to = SipUtils.extractNumberFromUri(accumulator.toString().trim());
			}
		}

		/**
		 * Parse the message revocation info
		 * 
		 * @return the message revocation info
		 */
		public MessageRevokeInfo parse() throws Exception {
			// Instantiate the Parser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			// Parsing is synchronous; the callbacks fill infoDocument before this returns.
			parser.parse(new InputSource(new ByteArrayInputStream(input)), this);
			return infoDocument;
		}

		@Override
		public void startDocument() {
			// Initialize
			infoDocument = null;
			// State is reset for each document, so a reused Parser carries nothing over.
			accumulator = new StringBuffer();
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) {
			// Clears the previous element's text so each end tag sees only its own content.
			accumulator.setLength(0);

			if (NODENAME_ROOT.equals(localName)) {
				// A second root element would replace the result object built so far.
				infoDocument = new MessageRevokeInfo();
			}
		}
	}
}
