/*
 * Models the older call data format tagged with the callunanswered reason, whose body holds an
 * optional reason text and an optional voice recording file description, and parses it from bytes.
 * The nested Parser builds the document from SAX events. An rcscalldata start tag with that reason
 * creates the document, and a file-info tag of type voicerecording attaches a VoiceRecordingInfo.
 * The data tag and the content-type, file-name and file-size end tags then fill that info. Tags
 * arriving before the document or its recording info are skipped.
 */
package com.brasavik.rcs.core.ims.service.ec.callunanswered;

import android.net.Uri;

import com.brasavik.rcs.core.ims.service.ec.PreCraneCallDataInfoDocument;
import com.brasavik.rcs.utils.StringUtils;

import org.xml.sax.Attributes;

public class PreCraneCallUnansweredInfoDocument extends PreCraneCallDataInfoDocument {

    static final String NODENAME_REASON = "reason";

    static final String DATA_REASON_CALLUNANSWERED = "callunanswered";

    /**
     * The voice recording attached to the call unanswered session
     */
    private VoiceRecordingInfo voiceRecordingInfo;

    /**
     * The reason message attached to the call unanswered session
     */
    private String reasonMessage;

    public PreCraneCallUnansweredInfoDocument() {
        // Passes the reason value that the parser later checks on rcscalldata.
        super(DATA_REASON_CALLUNANSWERED);
    }

    @Override
    protected String buildDocumentBody() {
        StringBuilder builder = new StringBuilder();
        // Only null is skipped; an empty reason still produces an empty reason element.
        if (reasonMessage != null) {
            builder.append('<').append(NODENAME_REASON).append('>').append(escapeXml(reasonMessage))
                    .append("</").append(NODENAME_REASON).append('>');
        }

        if (voiceRecordingInfo != null) {
            // CRLF separates the two parts only when both are present.
            if (builder.length() > 0) {
                builder.append("\r\n");
            }
            builder.append(voiceRecordingInfo);
        }
        return builder.toString();
    }

    /**
     * Uses the same five-entity escaping as the note document; "Tom's" becomes "Tom&apos;s".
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

    public String getReasonMessage() {
        return reasonMessage;
    }

    public VoiceRecordingInfo getVoiceRecordingInfo() {
        return voiceRecordingInfo;
    }

    public void setReasonMessage(String reasonMessage) {
        this.reasonMessage = reasonMessage;
    }

    public void setVoiceRecordingInfo(VoiceRecordingInfo voiceRecordingInfo) {
        this.voiceRecordingInfo = voiceRecordingInfo;
    }

    public static class VoiceRecordingInfo extends PreCraneCallDataInfoDocument.FileInfo {

        /**
         * Matched against the file-info type attribute when parsing, and returned by getTypeName
         * when writing.
         */
        private static final String TYPE_NAME_VOICE_RECORDING = "voicerecording";

        public VoiceRecordingInfo() {
        }

        public VoiceRecordingInfo(String fileName, long fileSize, String fileMimeType, Uri dataUrl) {
            super(fileName, fileSize, fileMimeType, dataUrl);
        }

        @Override
        public String getTypeName() {
            return TYPE_NAME_VOICE_RECORDING;
        }
    }

    public static class Parser extends PreCraneCallDataInfoDocument.Parser<PreCraneCallUnansweredInfoDocument> {

        private Parser(byte[] content) {
            super(content);
        }

        public static PreCraneCallUnansweredInfoDocument parse(byte[] content) throws Exception {
            // Null or zero-length input yields null; other failures are rethrown as a plain
            // Exception with only the original message.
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
            // Cleared at each start tag, so end-tag text covers only characters after the latest
            // opening tag.
            accumulator.setLength(0);

            if ("rcscalldata".equals(localName)) {
                // Any other reason leaves infoDocument null, so later tags are ignored.
                String dataType = atts.getValue("reason").trim();
                if (DATA_REASON_CALLUNANSWERED.equals(dataType)) {
                    infoDocument = new PreCraneCallUnansweredInfoDocument();
                }
            } else if ("file-info".equals(localName)) {
                String typeName = atts.getValue("type").trim();
                if (VoiceRecordingInfo.TYPE_NAME_VOICE_RECORDING.equals(typeName)) {
                    if (infoDocument == null) {
                        return;
                    }
                    // The nested class may write the private field directly; a second
                    // voicerecording file-info replaces the first.
                    infoDocument.voiceRecordingInfo = new VoiceRecordingInfo();
                }
            } else if ("data".equals(localName)) {
                if (infoDocument == null || infoDocument.voiceRecordingInfo == null) {
                    return;
                }
                String until = atts.getValue("until");
                // A non-numeric until value is ignored and dataUntil is left untouched, whereas
                // the url attribute is always read and parsed into a Uri.
                if (!StringUtils.isEmpty(until)) {
                    try {
                        infoDocument.voiceRecordingInfo.setDataUntil(Long.parseLong(until.trim()));
                    } catch (NumberFormatException ignore) {
                    }
                }
                String url = atts.getValue("url").trim();
                infoDocument.voiceRecordingInfo.setDataUrl(Uri.parse(url));
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {
            if (infoDocument == null) {
                return;
            }

            if (NODENAME_REASON.equals(localName)) {
                // The reason text is trimmed and stored even when no voice recording is present.
                infoDocument.setReasonMessage(accumulator.toString().trim());
            } else if ("content-type".equals(localName)) {
                if (infoDocument.voiceRecordingInfo == null) {
                    return;
                }
                infoDocument.voiceRecordingInfo.setFileMimeType(accumulator.toString().trim());
            } else if ("file-name".equals(localName)) {
                if (infoDocument.voiceRecordingInfo == null) {
                    return;
                }
                infoDocument.voiceRecordingInfo.setFileName(accumulator.toString().trim());
            } else if ("file-size".equals(localName)) {
                if (infoDocument.voiceRecordingInfo == null) {
                    return;
                }
                // Long.valueOf throws NumberFormatException on non-numeric size text, unlike the
                // until attribute, whose parse error is swallowed.
                infoDocument.voiceRecordingInfo
                        .setFileSize(Long.valueOf(accumulator.toString().trim()));
            }
        }
    }
}
