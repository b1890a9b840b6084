/*
 * Represents a group data request that pairs a target (icon or subject) with an action (set or
 * delete) and, for a set, the new value. buildDocumentBody writes the request, target and action
 * elements, and it adds a data element only for set, holding either an encoded icon file-info or
 * an encoded subject. The nested Parser reads the same shape back. The document is created when
 * the root element carrying an id opens, and leaf element texts are then trimmed into the matching
 * fields. The is* methods compare the stored strings with the Action and Target constants.
 */
package com.brasavik.rcs.core.ims.service.im.chat.cpm;

import com.brasavik.rcs.utils.StringUtils;

import org.xml.sax.Attributes;

/**
 * CPM Group Chat Data
 *
 * Request XML Body info document
 *
<cpm-event-group-management
   xmlns=”urn:oma:xml:cpm:groupdata:1.0”
   id=”rev”>
  <group-data>
    <request>
      <target>
        Values:
          1. icon
          2. subject
      </target>
      <action>
        Values:
          1. delete
          2. set
      </action>
      <data>
        <icon>
          <file-info>
            File-selector parameters describing the new group icon
          </file-info>
        </icon>
        <subject>
          New subject
        </subject>
      </data>
    </request>
  </group-data>
</cpm-event-group-management>

 *
 */
public class CpmGroupChatDataRequestInfoDocument extends CpmGroupChatDataInfoDocument {

    public static class Parser extends CpmGroupChatDataInfoDocument.Parser<CpmGroupChatDataRequestInfoDocument> {

        /**
         * Returns null for null or empty input. Any parser failure, including malformed XML, is
         * rethrown as a plain Exception whose message puts a prefix before the original message.
         */
        public static CpmGroupChatDataRequestInfoDocument parse(byte[] data) throws Exception {
            if (data == null || data.length <= 0) {
                return null;
            }

            try {
                return new Parser(data).parse();
            } catch (Exception e) {
                throw new Exception("Error parsing group data request info document: " + e.getMessage());
            }
        }

        private Parser(byte[] data) {
            super(data);
        }

        /**
         * Because startElement clears the buffer, at the end of a leaf element the buffer holds
         * only that leaf's text. Elements that end before a root with an id has opened are
         * ignored.
         */
        public void endElement(String uri, String localName, String qName) {
            if (infoDocument == null) {
                return;
            }

            if (NODENAME_REQUEST_TARGET.equals(localName)) {
                infoDocument.target = accumulator.toString().trim();

            } else if (NODENAME_REQUEST_ACTION.equals(localName)) {
                infoDocument.action = accumulator.toString().trim();

            } else if (NODENAME_REQUEST_DATA_SUBJECT.equals(localName)) {
                infoDocument.subject = accumulator.toString().trim();

            } else if (NODENAME_REQUEST_DATA_ICON_FILE_INFO.equals(localName)) {
                // The icon value comes from the nested file-info element. Closing the icon element
                // itself matches no branch.
                infoDocument.icon = accumulator.toString().trim();
            }
        }

        /**
         * A root element without an id attribute creates no document, so parse then returns null.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            accumulator.setLength(0);
            if (NODENAME_ROOT.equals(localName) && attributes.getValue("id") != null) {
                infoDocument = new CpmGroupChatDataRequestInfoDocument();
                infoDocument.id = attributes.getValue("id").trim();
            }
        }
    }

    /**
     * Wire values for the action element, compared with equals against the stored action string.
     */
    interface Action {
        String DELETE = "delete";
        String SET = "set";
    }

    interface Target {
        String ICON = "icon";
        String SUBJECT = "subject";
    }

    private static final String NODENAME_REQUEST = "request";

    private static final String NODENAME_REQUEST_ACTION = "action";

    private static final String NODENAME_REQUEST_DATA = "data";

    private static final String NODENAME_REQUEST_DATA_ICON = "icon";

    private static final String NODENAME_REQUEST_DATA_ICON_FILE_INFO = "file-info";

    private static final String NODENAME_REQUEST_DATA_SUBJECT = "subject";

    private static final String NODENAME_REQUEST_TARGET = "target";

    /**
     * Fields hold raw strings, so a parsed target or action with unknown text is kept and simply
     * matches none of the is* checks.
     */
    String action;

    String icon;

    String subject;

    String target;

    /**
     * Returns an empty body, leaving only the envelope, when target or action is null. For
     * example, target subject with action delete yields only the request, target and action
     * elements.
     */
    @Override
    String buildDocumentBody() {
        StringBuilder builder = new StringBuilder();
        if (target == null || action == null) {
            return builder.toString();
        }

        builder.append("<").append(NODENAME_REQUEST).append(">\r\n");
        builder.append("<").append(NODENAME_REQUEST_TARGET).append(">");
        builder.append(target);
        builder.append("</").append(NODENAME_REQUEST_TARGET).append(">\r\n");
        builder.append("<").append(NODENAME_REQUEST_ACTION).append(">");
        builder.append(action);
        builder.append("</").append(NODENAME_REQUEST_ACTION).append(">");

        // Only set carries a data element. A set whose target is neither icon nor subject yields
        // an empty data element.
        if (Action.SET.equals(action)) {
            builder.append("\r\n<").append(NODENAME_REQUEST_DATA).append(">");

            if (Target.ICON.equals(target)) {
                builder.append("\r\n<").append(NODENAME_REQUEST_DATA_ICON).append(">");
                builder.append("\r\n<").append(NODENAME_REQUEST_DATA_ICON_FILE_INFO).append(">");
                builder.append(StringUtils.encodeXML(icon));
                builder.append("</").append(NODENAME_REQUEST_DATA_ICON_FILE_INFO).append(">");
                builder.append("\r\n</").append(NODENAME_REQUEST_DATA_ICON).append(">");
            } else if (Target.SUBJECT.equals(target)) {
                builder.append("\r\n<").append(NODENAME_REQUEST_DATA_SUBJECT).append(">");
                builder.append(StringUtils.encodeXML(subject));
                builder.append("</").append(NODENAME_REQUEST_DATA_SUBJECT).append(">");
            }

            builder.append("\r\n</").append(NODENAME_REQUEST_DATA).append(">");
        }

        builder.append("\r\n</").append(NODENAME_REQUEST).append(">");
        return builder.toString();
    }

    public String getIcon() {
        return icon;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * These checks call equals on the constants, so a null field gives false rather than an
     * exception.
     */
    public boolean isDeleteAction() {
        return Action.DELETE.equals(action);
    }

    public boolean isIconTarget() {
        return Target.ICON.equals(target);
    }

    public boolean isSetAction() {
        return Action.SET.equals(action);
    }

    public boolean isSubjectTarget() {
        return Target.SUBJECT.equals(target);
    }
}
