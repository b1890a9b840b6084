package com.brasavik.rcs.core.ims.network.sip;

import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sip.ClientTransaction;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Builds the SIP requests and responses of the core from dialog paths
 */
public class SipMessageFactory {

    /**
     * Max-Forwards of new requests
     */
    private static final int MAX_FORWARDS = 70;

    /**
     * Creates a REGISTER
     *
     * @param dialog Dialog path of the registration
     * @param featureTags Feature tags of the Contact
     * @param expirePeriod Expire period in seconds (0 to unregister)
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createRegister(SipDialogPath dialog, String[] featureTags, int expirePeriod)
            throws SipException {
        try {
            SipRequest register = createRequest(Request.REGISTER, dialog, featureTags, false);
            ContactHeader contact = (ContactHeader) register.getStackMessage().getHeader(ContactHeader.NAME);
            contact.setExpires(expirePeriod);
            register.getStackMessage().addHeader(SipInterface.HEADER_FACTORY.createExpiresHeader(expirePeriod));
            register.addHeader("Supported", "path");
            register.addHeader("Supported", "gruu");
            return register;
        } catch (SipException e) {
            throw e;
        } catch (Exception e) {
            throw new SipException("Can't create SIP REGISTER", e);
        }
    }

    /**
     * Creates an OPTIONS asking the capabilities of a contact
     *
     * @param dialog Dialog path
     * @param featureTags Own feature tags
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createOptions(SipDialogPath dialog, String[] featureTags) throws SipException {
        SipRequest options = createRequest(Request.OPTIONS, dialog, featureTags, false);
        options.addHeader("Accept", "application/sdp");
        return options;
    }

    /**
     * Creates a MESSAGE
     *
     * @param dialog Dialog path
     * @param featureTag Service (ICSI) of the message, percent-encoded
     * @param contentType Content type
     * @param content Content
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createMessage(SipDialogPath dialog, String featureTag, String contentType,
            byte[] content) throws SipException {
        String[] tags = featureTag != null ? new String[] {FeatureTags.asIcsiRef(featureTag)} : new String[0];
        SipRequest message = createRequest(Request.MESSAGE, dialog, tags, false);
        setAcceptContact(message, tags);
        setContent(message, contentType, content);
        return message;
    }

    /**
     * Creates a MESSAGE of a CPM conversation
     *
     * @param dialog Dialog path
     * @param featureTag Service (ICSI) of the message, percent-encoded
     * @param contentType Content type
     * @param content Content
     * @param conversationId Conversation-ID, left out when null
     * @param contributionId Contribution-ID, left out when null
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createMessage(SipDialogPath dialog, String featureTag, String contentType,
            byte[] content, String conversationId, String contributionId) throws SipException {
        SipRequest message = createMessage(dialog, featureTag, contentType, content);
        if (conversationId != null) {
            message.addHeader("Conversation-ID", conversationId);
        }
        if (contributionId != null) {
            message.addHeader("Contribution-ID", contributionId);
        }
        return message;
    }

    /**
     * Creates a MESSAGE
     *
     * @param dialog Dialog path
     * @param featureTags Feature tags of the Contact
     * @param acceptContactTags Feature tags of the Accept-Contact
     * @param contentType Content type
     * @param content Content
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createMessage(SipDialogPath dialog, String[] featureTags, String[] acceptContactTags,
            String contentType, byte[] content) throws SipException {
        SipRequest message = createRequest(Request.MESSAGE, dialog, featureTags, false);
        setAcceptContact(message, acceptContactTags);
        setContent(message, contentType, content);
        return message;
    }

    /**
     * Creates an INVITE with an SDP offer
     *
     * @param dialog Dialog path
     * @param featureTags Feature tags of the Contact and Accept-Contact
     * @param sdp SDP offer
     * @param serviceHeader Service for the P-Preferred-Service header, percent-encoded, or null
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createInvite(SipDialogPath dialog, String[] featureTags, String sdp,
            String serviceHeader) throws SipException {
        return createInvite(dialog, featureTags, featureTags, sdp, serviceHeader);
    }

    /**
     * Creates an INVITE with an SDP offer
     *
     * @param dialog Dialog path
     * @param featureTags Feature tags of the Contact
     * @param acceptContactTags Feature tags of the Accept-Contact
     * @param sdp SDP offer
     * @param serviceHeader Service for the P-Preferred-Service header, percent-encoded, or null
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createInvite(SipDialogPath dialog, String[] featureTags, String[] acceptContactTags,
            String sdp, String serviceHeader) throws SipException {
        SipRequest invite = createRequest(Request.INVITE, dialog, featureTags, true);
        setAcceptContact(invite, acceptContactTags);
        if (serviceHeader != null) {
            // The service is written decoded: urn%3Aurn-7%3A... becomes urn:urn-7:...
            invite.setHeader("P-Preferred-Service", serviceHeader.replace("%3A", ":").replace("%3a", ":"));
        }
        invite.addHeader("Allow", "INVITE, ACK, CANCEL, BYE, OPTIONS, MESSAGE, UPDATE, INFO, NOTIFY");
        if (sdp != null) {
            setContent(invite, "application/sdp", sdp.getBytes(StandardCharsets.UTF_8));
        }
        return invite;
    }

    /**
     * Creates the ACK of a 2xx response to the INVITE of a dialog
     *
     * @param dialog Dialog path
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createAck(SipDialogPath dialog) throws SipException {
        SipRequest ack = createRequest(Request.ACK, dialog, null, false);
        if (dialog.getInvite() != null) {
            // Same CSeq number as the INVITE
            try {
                ((CSeqHeader) ack.getStackMessage().getHeader(CSeqHeader.NAME)).setSeqNumber(
                        dialog.getInvite().getCSeq());
            } catch (Exception e) {
                throw new SipException("Can't create SIP ACK", e);
            }
        }
        return ack;
    }

    /**
     * Creates a BYE; the dialog moves to its next CSeq
     *
     * @param dialog Dialog path
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createBye(SipDialogPath dialog) throws SipException {
        dialog.incrementCseq();
        return createRequest(Request.BYE, dialog, null, false);
    }

    /**
     * Creates an UPDATE (session refresh); the dialog moves to its next CSeq
     *
     * @param dialog Dialog path
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createUpdate(SipDialogPath dialog) throws SipException {
        dialog.incrementCseq();
        return createRequest(Request.UPDATE, dialog, null, true);
    }

    /**
     * Creates a REFER in a dialog (a participant asked to join a conference); the caller moves
     * the dialog to its next CSeq
     *
     * @param dialog Dialog path
     * @param referTo URI of the participant
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createRefer(SipDialogPath dialog, String referTo) throws SipException {
        SipRequest refer = createRequest(Request.REFER, dialog, null, true);
        refer.addHeader("Refer-To", "<" + referTo + ">");
        refer.addHeader("Referred-By", "<" + uriOf(dialog.getLocalParty()) + ">");
        return refer;
    }

    /**
     * Creates a SUBSCRIBE to an event package, in a dialog of its own
     *
     * @param dialog Dialog path
     * @param event Event package
     * @param accept Type of the documents notified
     * @param expires Period of the subscription in seconds, 0 to end it
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createSubscribe(SipDialogPath dialog, String event, String accept, int expires)
            throws SipException {
        SipRequest subscribe = createRequest(Request.SUBSCRIBE, dialog, null, true);
        subscribe.addHeader("Event", event);
        subscribe.addHeader("Accept", accept);
        subscribe.addHeader("Expires", String.valueOf(expires));
        return subscribe;
    }

    /**
     * Creates the CANCEL of the INVITE of a dialog that is not answered yet
     *
     * @param dialog Dialog path
     * @return Request
     * @throws SipException when it can't be built
     */
    public static SipRequest createCancel(SipDialogPath dialog) throws SipException {
        SipRequest invite = dialog.getInvite();
        if (invite == null || !(invite.getStackTransaction() instanceof ClientTransaction)) {
            throw new SipException("No INVITE transaction to cancel");
        }
        try {
            return new SipRequest(((ClientTransaction) invite.getStackTransaction()).createCancel());
        } catch (Exception e) {
            throw new SipException("Can't create SIP CANCEL", e);
        }
    }

    /**
     * Creates a response to a request
     *
     * @param request Request
     * @param localTag Tag of the To header, null to leave it out
     * @param code Status code
     * @return Response
     * @throws SipException when it can't be built
     */
    public static SipResponse createResponse(SipRequest request, String localTag, int code) throws SipException {
        return createResponse(request, localTag, code, null);
    }

    /**
     * Creates a response to a request
     *
     * @param request Request
     * @param localTag Tag of the To header, null to leave it out
     * @param code Status code
     * @param reason Reason phrase, null for the standard one
     * @return Response
     * @throws SipException when it can't be built
     */
    public static SipResponse createResponse(SipRequest request, String localTag, int code, String reason)
            throws SipException {
        try {
            Response response = SipInterface.MESSAGE_FACTORY.createResponse(code, request.getStackRequest());
            if (reason != null) {
                response.setReasonPhrase(reason);
            }
            ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
            if (localTag != null && code > 100 && to.getTag() == null) {
                to.setTag(localTag);
            }
            SipResponse resp = new SipResponse(response);
            resp.setStackTransaction(request.getStackTransaction());
            return resp;
        } catch (Exception e) {
            throw new SipException("Can't create SIP response " + code, e);
        }
    }

    /**
     * Creates a 180 Ringing to the INVITE of a dialog
     *
     * @param dialog Dialog path
     * @return Response
     * @throws SipException when it can't be built
     */
    public static SipResponse create180Ringing(SipDialogPath dialog) throws SipException {
        SipResponse ringing = createResponse(dialog.getInvite(), dialog.getLocalTag(), 180);
        ringing.getStackMessage().setHeader(dialog.getSipStack().getLocalContact());
        return ringing;
    }

    /**
     * Creates the 200 OK that accepts the INVITE of a dialog with an SDP answer
     *
     * @param dialog Dialog path
     * @param featureTags Feature tags of the Contact
     * @param sdp SDP answer
     * @return Response
     * @throws SipException when it can't be built
     */
    public static SipResponse create200OkInviteResponse(SipDialogPath dialog, String[] featureTags, String sdp)
            throws SipException {
        SipResponse resp = createResponse(dialog.getInvite(), dialog.getLocalTag(), 200);
        ContactHeader contact = dialog.getSipStack().getLocalContact();
        setFeatureTags(contact, featureTags);
        resp.getStackMessage().setHeader(contact);
        resp.addHeader("Allow", "INVITE, ACK, CANCEL, BYE, OPTIONS, MESSAGE, UPDATE, INFO, NOTIFY");
        if (sdp != null) {
            setContent(resp, "application/sdp", sdp.getBytes(StandardCharsets.UTF_8));
        }
        return resp;
    }

    /**
     * Creates the 200 OK to an OPTIONS, carrying the own capabilities as feature tags
     *
     * @param options OPTIONS request
     * @param stack SIP stack interface
     * @param featureTags Own feature tags
     * @return Response
     * @throws SipException when it can't be built
     */
    public static SipResponse create200OkOptionsResponse(SipRequest options, SipInterface stack,
            String[] featureTags) throws SipException {
        SipResponse resp = createResponse(options, SipInterface.generateTag(), 200);
        ContactHeader contact = stack.getLocalContact();
        setFeatureTags(contact, featureTags);
        resp.getStackMessage().setHeader(contact);
        resp.addHeader("Allow", "INVITE, ACK, CANCEL, BYE, OPTIONS, MESSAGE, UPDATE, INFO, NOTIFY");
        return resp;
    }

    /**
     * Creates a request in a dialog: request URI, Call-ID, CSeq, From, To, Via, Max-Forwards,
     * Route, and a Contact with the feature tags when asked
     */
    private static SipRequest createRequest(String method, SipDialogPath dialog, String[] featureTags,
            boolean alwaysContact) throws SipException {
        try {
            SipInterface stack = dialog.getSipStack();
            Request request = SipInterface.MESSAGE_FACTORY.createRequest(
                    SipInterface.ADDRESS_FACTORY.createURI(uriOf(dialog.getTarget())),
                    method,
                    SipInterface.HEADER_FACTORY.createCallIdHeader(dialog.getCallId()),
                    SipInterface.HEADER_FACTORY.createCSeqHeader(dialog.getCseq(), method),
                    SipInterface.HEADER_FACTORY.createFromHeader(
                            SipInterface.ADDRESS_FACTORY.createAddress(nameAddr(dialog.getLocalParty())),
                            dialog.getLocalTag()),
                    SipInterface.HEADER_FACTORY.createToHeader(
                            SipInterface.ADDRESS_FACTORY.createAddress(nameAddr(dialog.getRemoteParty())),
                            dialog.getRemoteTag()),
                    stack.getViaHeaders(),
                    SipInterface.HEADER_FACTORY.createMaxForwardsHeader(MAX_FORWARDS));
            for (String route : dialog.getRoute()) {
                request.addHeader(SipInterface.HEADER_FACTORY.createHeader("Route", route));
            }
            if (featureTags != null || alwaysContact || Request.REGISTER.equals(method)) {
                ContactHeader contact = stack.getLocalContact();
                setFeatureTags(contact, featureTags);
                request.addHeader(contact);
            }
            return new SipRequest(request);
        } catch (SipException e) {
            throw e;
        } catch (Exception e) {
            throw new SipException("Can't create SIP " + method, e);
        }
    }

    /**
     * URI of an address such as "Name" &lt;uri&gt;;param, or of a bare URI
     */
    private static String uriOf(String address) {
        String value = address.trim();
        int open = value.indexOf('<');
        if (open >= 0) {
            int close = value.indexOf('>', open);
            return close > open ? value.substring(open + 1, close) : value.substring(open + 1);
        }
        return value;
    }

    /**
     * A party given as a bare URI is bracketed, so that its URI parameters (such as user=phone)
     * stay in the URI
     */
    private static String nameAddr(String party) {
        return party.indexOf('<') >= 0 ? party : "<" + party.trim() + ">";
    }

    /**
     * Groups feature tags by name: two values of one tag are joined in one quoted list
     */
    private static Map<String, String> groupFeatureTags(String[] featureTags) {
        Map<String, String> params = new LinkedHashMap<>();
        if (featureTags == null) {
            return params;
        }
        for (String tag : featureTags) {
            if (tag == null || tag.length() == 0) {
                continue;
            }
            int index = tag.indexOf('=');
            String name = index > 0 ? tag.substring(0, index) : tag;
            String value = index > 0 ? tag.substring(index + 1).replace("\"", "") : null;
            if (params.containsKey(name) && value != null && params.get(name) != null) {
                if (!("," + params.get(name) + ",").contains("," + value + ",")) {
                    params.put(name, params.get(name) + "," + value);
                }
            } else if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static void setFeatureTags(ContactHeader contact, String[] featureTags) throws SipException {
        try {
            for (Map.Entry<String, String> param : groupFeatureTags(featureTags).entrySet()) {
                contact.setParameter(param.getKey(), param.getValue() != null ? "\"" + param.getValue() + "\"" : null);
            }
        } catch (Exception e) {
            throw new SipException("Can't set the feature tags", e);
        }
    }

    private static void setAcceptContact(SipRequest request, String[] featureTags) {
        Map<String, String> params = groupFeatureTags(featureTags);
        if (params.isEmpty()) {
            return;
        }
        StringBuilder value = new StringBuilder("*");
        for (Map.Entry<String, String> param : params.entrySet()) {
            value.append(';').append(param.getKey());
            if (param.getValue() != null) {
                value.append("=\"").append(param.getValue()).append('"');
            }
        }
        request.addHeader("Accept-Contact", value.toString());
    }

    private static void setContent(com.brasavik.rcs.core.ims.protocol.sip.SipMessage message, String contentType,
            byte[] content) throws SipException {
        try {
            int slash = contentType.indexOf('/');
            int semicolon = contentType.indexOf(';');
            String type = contentType.substring(0, slash).trim();
            String subType = (semicolon > slash ? contentType.substring(slash + 1, semicolon)
                    : contentType.substring(slash + 1)).trim();
            ContentTypeHeader header = SipInterface.HEADER_FACTORY.createContentTypeHeader(type, subType);
            if (semicolon > slash) {
                for (String param : contentType.substring(semicolon + 1).split(";")) {
                    int eq = param.indexOf('=');
                    if (eq > 0) {
                        header.setParameter(param.substring(0, eq).trim(), param.substring(eq + 1).trim());
                    }
                }
            }
            message.getStackMessage().setContent(content, header);
        } catch (Exception e) {
            throw new SipException("Can't set the content " + contentType, e);
        }
    }
}
