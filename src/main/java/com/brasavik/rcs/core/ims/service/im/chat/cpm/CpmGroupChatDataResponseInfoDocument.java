/*
 * Represents a group data response carrying a numeric code and optional text. buildDocumentBody
 * writes the response and response-code elements, adds response-text only when the text is
 * non-empty, and writes nothing when the code is zero or less. The nested Parser builds the
 * document once the root element with an id opens, then parses response-code as an integer and
 * trims response-text.
 */
package com.brasavik.rcs.core.ims.service.im.chat.cpm;

import com.brasavik.rcs.utils.StringUtils;

import org.xml.sax.Attributes;

/**
 * CPM Group Chat Data
 *
 * Response XML Body info document
 *
<cpm-event-group-management
  xmlns=”urn:oma:xml:cpm:groupdata:1.0”
  id=”rev”>
  <group-data>
    <response>
      <response-code>
        Integer value
      </response-code>
      <response-text>
        Text describing the outcome
      </response-text>
    </response>
  </group-data>
</cpm-event-group-management>
 *
 */
public class CpmGroupChatDataResponseInfoDocument extends CpmGroupChatDataInfoDocument {

    public static class Parser extends CpmGroupChatDataInfoDocument.Parser<CpmGroupChatDataResponseInfoDocument> {

        /**
         * Returns null for null or empty input. Other failures are rethrown as a plain Exception
         * with a prefixed message.
         */
        public static CpmGroupChatDataResponseInfoDocument parse(byte[] data) throws Exception {
            if (data == null || data.length <= 0) {
                return null;
            }

            try {
                return new Parser(data).parse();
            } catch (Exception e) {
                throw new Exception("Error parsing group data response info document: " + e.getMessage());
            }
        }

        private Parser(byte[] data) {
            super(data);
        }

        public void endElement(String uri, String localName, String qName) {
            if (infoDocument == null) {
                return;
            }

            if (NODENAME_RESPONSE_CODE.equals(localName)) {
                // A code that is not an integer makes Integer.valueOf throw NumberFormatException,
                // which the static parse wraps into its own exception. A valid value is unboxed
                // into the int field.
                infoDocument.code = Integer.valueOf(accumulator.toString().trim());
            } else if (NODENAME_RESPONSE_TEXT.equals(localName)) {
                infoDocument.text = accumulator.toString().trim();
            }
        }

        /**
         * Clearing the buffer on every opening element keeps each leaf's text separate from
         * earlier whitespace and siblings.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            accumulator.setLength(0);
            if (NODENAME_ROOT.equals(localName) && attributes.getValue("id") != null) {
                infoDocument = new CpmGroupChatDataResponseInfoDocument();
                infoDocument.id = attributes.getValue("id").trim();
            }
        }
    }

    private static final String NODENAME_RESPONSE = "response";

    private static final String NODENAME_RESPONSE_CODE = "response-code";

    private static final String NODENAME_RESPONSE_TEXT = "response-text";

    /**
     * Defaults to 0, which buildDocumentBody treats as no response at all.
     */
    int code;

    String text;

    /**
     * Package-private, so responses are built only through the factory or the parser.
     */
    CpmGroupChatDataResponseInfoDocument() {
    }

    /**
     * For example, code 403 with text "Forbidden due to authorization reasons" yields response,
     * response-code 403 and response-text. Code 200 with null text yields just the code element,
     * and code 0 yields an empty body.
     */
    @Override
    String buildDocumentBody() {
        StringBuilder builder = new StringBuilder();
        if (code <= 0) {
            return builder.toString();
        }

        builder.append("<").append(NODENAME_RESPONSE).append(">\r\n");
        builder.append("<").append(NODENAME_RESPONSE_CODE).append(">");
        builder.append(code);
        builder.append("</").append(NODENAME_RESPONSE_CODE).append(">");

        if (!StringUtils.isEmpty(text)) {
            builder.append("\r\n<").append(NODENAME_RESPONSE_TEXT).append(">");
            builder.append(text);
            builder.append("</").append(NODENAME_RESPONSE_TEXT).append(">");
        }

        builder.append("\r\n</").append(NODENAME_RESPONSE).append(">");
        return builder.toString();
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
