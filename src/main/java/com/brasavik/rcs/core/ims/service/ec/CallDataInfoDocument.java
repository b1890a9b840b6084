package com.brasavik.rcs.core.ims.service.ec;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Enriched calling data document: an rcscalldata root around a body that each kind of call data
 * builds itself.
 */
public abstract class CallDataInfoDocument {

	/**
	 * MIME type of call data documents
	 */
	public static final String MIME_TYPE = "application/vnd.gsma.encall+xml";

	/**
	 * Root element
	 */
	public static final String NODENAME_ROOT = "rcscalldata";

	/**
	 * Name space of the root element
	 */
	public static final String NAMESPACE = "urn:gsma:params:xml:ns:rcs:rcs:calldata";

	/**
	 * Builds the elements inside the root
	 */
	protected abstract String buildDocumentBody();

	/**
	 * Attributes written on the root besides the name space, each with a leading space
	 */
	protected String buildRootAttributes() {
		return "";
	}

	/**
	 * Returns the whole XML document
	 */
	@Override
	public String toString() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<" + NODENAME_ROOT + " xmlns=\"" + NAMESPACE + "\"" + buildRootAttributes() + ">\r\n"
				+ buildDocumentBody()
				+ "\r\n</" + NODENAME_ROOT + ">";
	}

	/**
	 * SAX handler base. Subclasses create infoDocument on the root element and fill it from the
	 * text gathered in accumulator, which their startElement clears.
	 */
	public static abstract class Parser<T> extends DefaultHandler {

		private final byte[] data;
		protected StringBuffer accumulator = new StringBuffer();
		protected T infoDocument;

		public Parser(byte[] data) {
			this.data = data;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			accumulator.append(ch, start, length);
		}

		@Override
		public abstract void startElement(String uri, String localName, String qName, Attributes attributes);

		@Override
		public abstract void endElement(String uri, String localName, String qName);

		/**
		 * Parses the data and returns the document, or null when it has no known root
		 *
		 * @throws Exception when the XML can't be parsed
		 */
		public T parse() throws Exception {
			infoDocument = null;
			accumulator.setLength(0);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Elements are matched on their local name
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new ByteArrayInputStream(data)), this);
			return infoDocument;
		}
	}
}
