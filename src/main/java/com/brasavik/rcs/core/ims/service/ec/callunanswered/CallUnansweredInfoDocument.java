/*
 * Models the call-unanswered call data document, whose body carries an optional note, and parses
 * such documents from bytes. buildDocumentBody writes a single escaped note element. The nested
 * Parser reacts to SAX start and end events: an rcscalldata start tag creates the document, and
 * each later note end tag stores the trimmed accumulated text. Elements seen before rcscalldata
 * are ignored because no document exists yet.
 */
package com.brasavik.rcs.core.ims.service.ec.callunanswered;

import com.brasavik.rcs.core.ims.service.ec.CallDataInfoDocument;
import com.brasavik.rcs.utils.StringUtils;

import org.xml.sax.Attributes;

public class CallUnansweredInfoDocument extends CallDataInfoDocument {

    /**
     * Element name used both when writing the body and when the parser matches end tags.
     */
    static final String NODENAME_NOTE = "note";

    /**
     * The note related to the call unanswered session
     */
    private String note;

    @Override
    protected String buildDocumentBody() {
        StringBuilder builder = new StringBuilder();

        // StringUtils.isEmpty covers null and empty notes, so either one gives an empty body
        // rather than an empty note element.
        if (!StringUtils.isEmpty(note)) {
            builder.append('<').append(NODENAME_NOTE).append('>').append(escapeXml(note)).append("</")
                    .append(NODENAME_NOTE).append('>');
        }
        return builder.toString();
    }

    /**
     * Replaces the five XML special characters with entities so note text cannot close or open
     * tags; "a<b" becomes "a&lt;b".
     */
    private static String escapeXml(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public static class Parser extends CallDataInfoDocument.Parser<CallUnansweredInfoDocument> {

        private Parser(byte[] content) {
            super(content);
        }

        public static CallUnansweredInfoDocument parse(byte[] content) throws Exception {
            // Null or zero-length input returns null instead of a document; any parse failure is
            // rethrown as a plain Exception that carries only the original message.
            if (content == null || content.length <= 0) {
                return null;
            }

            try {
                Parser parser = new Parser(content);
                return parser.parse();
            } catch (Exception ex) {
                throw new Exception("Error parsing call unanswered info document: "
                        + ex.getMessage());
            }
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) {
            // Clearing at every start tag keeps the text read at an end tag from including text
            // gathered before the latest opening tag.
            accumulator.setLength(0);
            if ("rcscalldata".equals(localName)) {
                infoDocument = new CallUnansweredInfoDocument();
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {
            if (infoDocument == null) {
                return;
            }

            if (NODENAME_NOTE.equals(localName)) {
                infoDocument.setNote(accumulator.toString().trim());
            }
        }
    }
}
