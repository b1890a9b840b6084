/*
 * Shared base for the group data request and response documents. It serializes the common envelope
 * and provides a SAX parsing skeleton whose element callbacks the subclasses fill in. toString
 * writes the XML declaration, the root element with its namespace and id attribute, and a
 * group-data element, and it asks the subclass for the body between them. Parser feeds the given
 * bytes to a namespace-aware SAX parser with itself as handler, then returns whatever infoDocument
 * its callbacks built.
 */
package com.brasavik.rcs.core.ims.service.im.chat.cpm;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * CPM Group Chat Data
 *
 * Common methods/attributes used for request and response documents
 */
public abstract class CpmGroupChatDataInfoDocument {

    /**
     * Subclasses must create infoDocument in startElement and fill it in endElement. accumulator
     * collects element text between those callbacks.
     */
    public static abstract class Parser<T> extends DefaultHandler {

        private byte[] data;
        protected StringBuffer accumulator;
        protected T infoDocument;

        public Parser(byte[] data) {
            this.data = data;
        }

        /**
         * Appends each chunk because SAX may split one element's text across several calls. It
         * relies on startDocument having created the buffer.
         */
        public void characters(char[] ch, int start, int length) {
            accumulator.append(ch, start, length);
        }

        public void endDocument() {
        }

        public abstract void endElement(String uri, String localName, String qName);

        /**
         * Returns null if no element callback ever set infoDocument. Parser errors propagate to
         * the caller.
         */
        public T parse() throws Exception {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Turns off external general and parameter entities. If the parser implementation
            // rejects these features, the exception is ignored and parsing goes on with the
            // implementation's defaults.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // Features not supported by this parser implementation
            }
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new ByteArrayInputStream(data)), this);
            return infoDocument;
        }

        /**
         * Runs before any element callback, so each parse starts with no document and an empty
         * buffer.
         */
        public void startDocument() {
            infoDocument = null;
            accumulator = new StringBuffer();
        }

        public abstract void startElement(String uri, String localName, String qName, Attributes attributes);
    }

    public static final String MIME_TYPE = "application/vnd.oma.cpm-groupdata+xml";

    static final String NODENAME_DATA = "group-data";

    static final String NODENAME_ROOT = "cpm-event-group-management";

    /**
     * Parsers fill this from the root's id attribute, trimmed, and toString writes it back into
     * that attribute.
     */
    String id;

    public String getId() {
        return id;
    }

    abstract String buildDocumentBody();

    /**
     * Elements are separated by CRLF. An empty body, which subclasses return when required fields
     * are missing, still yields the root and group-data elements.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        builder.append("<").append(NODENAME_ROOT).append(" xmlns").append("=\"urn:oma:xml:cpm:groupdata:1.0\"");
        builder.append(" id").append("=\"").append(id).append("\"").append(">\r\n");
        builder.append("<").append(NODENAME_DATA).append(">\r\n");
        builder.append(buildDocumentBody());
        builder.append("\r\n</").append(NODENAME_DATA).append(">\r\n</").append(NODENAME_ROOT).append(">\r\n");

        return builder.toString();
    }
}
