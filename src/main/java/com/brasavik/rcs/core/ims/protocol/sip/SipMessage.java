package com.brasavik.rcs.core.ims.protocol.sip;

import com.brasavik.rcs.utils.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.sip.Transaction;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExtensionHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.ToHeader;
import javax.sip.message.Message;

/**
 * SIP message: a request or a response of the SIP stack, with the transaction it travels in.
 * Bodies are handled as UTF-8 text.
 */
public abstract class SipMessage {

    private static final Logger logger = Logger.getLogger(SipMessage.class.getSimpleName());

    /**
     * Message of the SIP stack
     */
    private final Message stackMessage;

    /**
     * Transaction of the SIP stack that carries the message, if any
     */
    private Transaction stackTransaction = null;

    /**
     * Constructor
     *
     * @param message SIP stack message
     */
    SipMessage(Message message) {
        this.stackMessage = message;
    }

    /**
     * Returns the message of the SIP stack
     *
     * @return Message
     */
    public Message getStackMessage() {
        return stackMessage;
    }

    /**
     * Returns the transaction of the SIP stack that carries the message
     *
     * @return Transaction or null
     */
    public Transaction getStackTransaction() {
        return stackTransaction;
    }

    /**
     * Sets the transaction of the SIP stack that carries the message
     *
     * @param transaction Transaction
     */
    public void setStackTransaction(Transaction transaction) {
        this.stackTransaction = transaction;
    }

    /**
     * Adds a header. A value that the stack cannot parse is logged and left out.
     *
     * @param name Header name
     * @param value Header value
     */
    public void addHeader(String name, String value) {
        try {
            stackMessage.addHeader(SipInterface.HEADER_FACTORY.createHeader(name, value));
        } catch (ParseException e) {
            logger.warn("Can't add header " + name + ": " + value);
        }
    }

    /**
     * Replaces every header of that name by a single one
     *
     * @param name Header name
     * @param value Header value
     */
    public void setHeader(String name, String value) {
        try {
            stackMessage.setHeader(SipInterface.HEADER_FACTORY.createHeader(name, value));
        } catch (ParseException e) {
            logger.warn("Can't set header " + name + ": " + value);
        }
    }

    /**
     * Removes every header of that name
     *
     * @param name Header name
     */
    public void removeHeader(String name) {
        stackMessage.removeHeader(name);
    }

    /**
     * Returns the value of the first header of that name
     *
     * @param name Header name
     * @return Value without the header name, or null if the message has no such header
     */
    public String getHeader(String name) {
        Header header = stackMessage.getHeader(name);
        return header != null ? headerValue(header) : null;
    }

    /**
     * Returns the values of all the headers of that name
     *
     * @param name Header name
     * @return Values, empty when there is none
     */
    public List<String> getHeaders(String name) {
        List<String> values = new ArrayList<>();
        ListIterator<?> it = stackMessage.getHeaders(name);
        while (it != null && it.hasNext()) {
            values.add(headerValue((Header) it.next()));
        }
        return values;
    }

    /**
     * The stack prints a header as "Name: value\r\n"; only the value is kept.
     */
    static String headerValue(Header header) {
        if (header instanceof ExtensionHeader) {
            return ((ExtensionHeader) header).getValue();
        }
        String text = header.toString().trim();
        int index = text.indexOf(':');
        return index >= 0 ? text.substring(index + 1).trim() : text;
    }

    /**
     * Returns the Call-ID
     *
     * @return Call-ID
     */
    public String getCallId() {
        CallIdHeader header = (CallIdHeader) stackMessage.getHeader(CallIdHeader.NAME);
        return header != null ? header.getCallId() : null;
    }

    /**
     * Returns the CSeq number
     *
     * @return CSeq number, or -1 if the message has no CSeq
     */
    public long getCSeq() {
        CSeqHeader header = (CSeqHeader) stackMessage.getHeader(CSeqHeader.NAME);
        return header != null ? header.getSeqNumber() : -1;
    }

    /**
     * Returns the method named in the CSeq (the method that a response answers)
     *
     * @return Method
     */
    public String getCSeqMethod() {
        CSeqHeader header = (CSeqHeader) stackMessage.getHeader(CSeqHeader.NAME);
        return header != null ? header.getMethod() : null;
    }

    /**
     * Returns the From header value
     *
     * @return From, display name and parameters included
     */
    public String getFrom() {
        return getHeader(FromHeader.NAME);
    }

    /**
     * Returns the URI of the From header
     *
     * @return URI
     */
    public String getFromUri() {
        FromHeader header = (FromHeader) stackMessage.getHeader(FromHeader.NAME);
        return header != null ? header.getAddress().getURI().toString() : null;
    }

    /**
     * Returns the address of the From header, without its tag and parameters
     *
     * @return Address such as "Name" &lt;sip:user@domain&gt;
     */
    public String getFromAddress() {
        FromHeader header = (FromHeader) stackMessage.getHeader(FromHeader.NAME);
        return header != null ? header.getAddress().toString() : null;
    }

    /**
     * Returns the tag of the From header
     *
     * @return Tag or null
     */
    public String getFromTag() {
        FromHeader header = (FromHeader) stackMessage.getHeader(FromHeader.NAME);
        return header != null ? header.getTag() : null;
    }

    /**
     * Returns the To header value
     *
     * @return To, display name and parameters included
     */
    public String getTo() {
        return getHeader(ToHeader.NAME);
    }

    /**
     * Returns the URI of the To header
     *
     * @return URI
     */
    public String getToUri() {
        ToHeader header = (ToHeader) stackMessage.getHeader(ToHeader.NAME);
        return header != null ? header.getAddress().getURI().toString() : null;
    }

    /**
     * Returns the address of the To header, without its tag and parameters
     *
     * @return Address
     */
    public String getToAddress() {
        ToHeader header = (ToHeader) stackMessage.getHeader(ToHeader.NAME);
        return header != null ? header.getAddress().toString() : null;
    }

    /**
     * Returns the tag of the To header
     *
     * @return Tag or null
     */
    public String getToTag() {
        ToHeader header = (ToHeader) stackMessage.getHeader(ToHeader.NAME);
        return header != null ? header.getTag() : null;
    }

    /**
     * Returns the URI of the first Contact header
     *
     * @return URI or null
     */
    public String getContactURI() {
        ContactHeader header = (ContactHeader) stackMessage.getHeader(ContactHeader.NAME);
        return header != null && header.getAddress() != null ? header.getAddress().getURI().toString() : null;
    }

    /**
     * Returns the feature tags that the Contact and Accept-Contact headers carry, as written in
     * the message (for example +g.3gpp.icsi-ref="urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel")
     *
     * @return Feature tags
     */
    public List<String> getFeatureTags() {
        List<String> tags = new ArrayList<>();
        List<String> values = getHeaders(ContactHeader.NAME);
        values.addAll(getHeaders("Accept-Contact"));
        for (String value : values) {
            String[] params = value.split(";");
            // The first element is the address (or "*"), the others its parameters
            for (int i = 1; i < params.length; i++) {
                String param = params[i].trim();
                if (param.startsWith("+") && !tags.contains(param)) {
                    tags.add(param);
                }
            }
        }
        return tags;
    }

    /**
     * Returns the value of the Content-Type header
     *
     * @return Content type with its parameters, or null if there is no body type
     */
    public String getContentType() {
        ContentTypeHeader header = (ContentTypeHeader) stackMessage.getHeader(ContentTypeHeader.NAME);
        return header != null ? headerValue(header) : null;
    }

    /**
     * Returns the body
     *
     * @return Body as bytes, or null if the message has none
     */
    public byte[] getContentBytes() {
        byte[] raw = stackMessage.getRawContent();
        return raw != null && raw.length > 0 ? raw : null;
    }

    /**
     * Returns the body
     *
     * @return Body as UTF-8 text, or null if the message has none
     */
    public String getContent() {
        byte[] raw = getContentBytes();
        return raw != null ? new String(raw, StandardCharsets.UTF_8) : null;
    }

    /**
     * Returns the SDP part of the body: the whole body for application/sdp, the application/sdp
     * part of a multipart body
     *
     * @return SDP or null
     */
    public String getSdpContent() {
        String type = getContentType();
        String content = getContent();
        if (type == null || content == null) {
            return null;
        }
        String lower = type.toLowerCase();
        if (lower.startsWith("application/sdp")) {
            return content;
        }
        if (!lower.startsWith("multipart/")) {
            return null;
        }
        String boundary = getParameter(type, "boundary");
        if (boundary == null) {
            return null;
        }
        for (String part : content.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int sepLength = 4;
            if (split < 0) {
                split = part.indexOf("\n\n");
                sepLength = 2;
            }
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split).toLowerCase();
            if (headers.contains("content-type: application/sdp") || headers.contains("content-type:application/sdp")) {
                String body = part.substring(split + sepLength);
                // The CRLF before the next boundary belongs to the delimiter
                if (body.endsWith("\r\n")) {
                    body = body.substring(0, body.length() - 2);
                }
                return body;
            }
        }
        return null;
    }

    /**
     * Returns a parameter of a header value such as a=b;boundary="x"
     */
    static String getParameter(String value, String name) {
        for (String param : value.split(";")) {
            int index = param.indexOf('=');
            if (index > 0 && param.substring(0, index).trim().equalsIgnoreCase(name)) {
                String result = param.substring(index + 1).trim();
                if (result.length() >= 2 && result.startsWith("\"") && result.endsWith("\"")) {
                    result = result.substring(1, result.length() - 1);
                }
                return result;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return stackMessage.toString();
    }
}
