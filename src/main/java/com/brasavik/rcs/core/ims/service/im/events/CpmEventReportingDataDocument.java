package com.brasavik.rcs.core.ims.service.im.events;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * CPM event reporting data document, serialized inside a cpm-evfw root element.
 */
public abstract class CpmEventReportingDataDocument {

	/**
	 * Used for both the opening and the closing tag, so the two always match.
	 */
	private static final String NODENAME_ROOT = "cpm-evfw";

	/**
	 * Build the RCS Event Reporting Information
	 * 
	 * @return String representation of the RCS Event
	 */
	abstract String buildDocumentBody();

	/**
	 * Gets Document mime type
	 * 
	 * @return String
	 */
	@NonNull
	protected abstract String mimeType();

	/**
	 * Gets XML length
	 * 
	 * @return xml size
	 */
	public final int size() {
		// Counts UTF-16 characters of the whole document, including the XML prolog, root tags and
		// CRLFs, not encoded bytes. The body is rebuilt on each call.
		return toString().length();
	}

	/**
	 * Document code format:
	 * <?xml version="1.0" encoding="UTF-8"?>\r\n
	 * <node_name xmlns="namespace" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">\r\n
	 * [---body---]\r\n
	 * </node_name>\r\n
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		// buildDocumentBody is called on every serialization. The body is always followed by a
		// CRLF, so a body that ends with one produces a blank line.
		return 	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
				"<" + NODENAME_ROOT + 
					" xmlns=\"urn:oma:xml:cpm:evfw\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\r\n" + 
						buildDocumentBody() + "\r\n" +
				"</" + NODENAME_ROOT + ">\r\n";
	}
	
	/**
	 * Abstraction of the RCS-Event Data Document parser
	 * 
	 * @param <T> Result of parsing process.
	 */
	public static abstract class Parser<T> extends DefaultHandler {
		
		/**
		 * Bytes to process
		 */
		private byte[] data;
		
		/**
		 * Main complex variable
		 */
		protected T infoDocument;

		/**
		 * String elements are received in pieces
		 */
		protected StringBuffer accumulator;

		/**
		 * Constructor
		 * 
		 * @param dt Data
		 */
		public Parser(byte[] dt) {
			data = dt;
		}
		
		/**
		 * Sax event on character data
		 */
		@Override
		public void characters(char[] buffer, int start, int length) {
			// SAX may split one text node into several calls, so text is collected here.
			// accumulator only exists after startDocument has run.
			accumulator.append(buffer, start, length);
		}

		/**
		 * Sax event at element end
		 */
		@Override
		public abstract void endElement(String uri, String localName, String qName);
		
		/**
		 * Sax event at parsing end
		 */
		@Override
		public void endDocument(){			
		}
		
		/**
		 * Starts parsing
		 * 
		 * @return first level of the parsed document
		 * @throws Exception if parser cannot be instanced or throws an execution exception
		 */
		public T parse() throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Reject doctypes and external entities where the parser supports it
			try {
				// Each feature is set in its own try block, so a parser that rejects the doctype
				// feature still gets the entity features. Unsupported features are ignored, not
				// reported.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// Feature not supported by this parser
			}
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// Feature not supported by this parser
			}
			SAXParser parser = factory.newSAXParser();
			InputSource inputSource = new InputSource(new ByteArrayInputStream(data));
			parser.parse(inputSource, this);
			// Returns only what a subclass stored during parsing; null when no handler set it,
			// because startDocument clears it.
			return infoDocument;
		}
		
		/**
		 * Sax event at parsing start
		 */
		public void startDocument() {
			infoDocument = null;
			// Fresh state on each parse, so a reused parser does not carry text or a result over
			// from earlier data.
			accumulator = new StringBuffer();
		}
		
		/**
		 * Sax event at element start
		 */
		public abstract void startElement(String namespaceURI, String localName, String qName, Attributes atts);
	}
	
}
