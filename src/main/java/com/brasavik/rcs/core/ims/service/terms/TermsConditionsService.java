/*
 * Handles terms-and-conditions traffic carried in SIP MESSAGE. Incoming confirmation requests,
 * acknowledgements and notifications are answered 200 OK, their XML bodies are read with regular
 * expressions, and the fields are passed to the core listener. The requesters table links each
 * request ID to the asserted identity that sent it: a request adds an entry, and an
 * acknowledgement, the user's answer or stop removes it. acceptTerms and rejectTerms build an
 * EndUserConfirmationResponse and send it in a new originating dialog, to the stored sender or
 * else to the configured confirmation URI.
 */
package com.brasavik.rcs.core.ims.service.terms;

import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.SessionAuthenticationAgent;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Terms and conditions service: the end user confirmation requests, acknowledgements and
 * notifications that the network sends in SIP MESSAGE, and the answers of the user to the
 * requests
 */
public class TermsConditionsService extends ImsService {

    /**
     * These are matched with startsWith, so a content type followed by parameters such as a
     * charset still matches.
     */
    public static final String REQUEST_TYPE = "application/end-user-confirmation-request+xml";
    public static final String ACK_TYPE = "application/end-user-confirmation-ack+xml";
    public static final String NOTIFICATION_TYPE = "application/end-user-notification-request+xml";
    public static final String RESPONSE_TYPE = "application/end-user-confirmation-response+xml";

    private final Logger logger = Logger.getLogger(TermsConditionsService.class.getSimpleName());

    /**
     * Sender of each pending request, by request ID
     */
    private final Hashtable<String, String> requesters = new Hashtable<>();

    /**
     * Constructor
     *
     * @param parent IMS module
     * @throws CoreException when the service can't be created
     */
    public TermsConditionsService(ImsModule parent) throws CoreException {
        // Unlike the extensions service, the second argument is the constant true rather than a
        // setting.
        super(parent, true);
    }

    @Override
    public synchronized void start() {
        setServiceStarted(true);
    }

    @Override
    public synchronized void stop() {
        setServiceStarted(false);
        // Clearing drops every stored sender, so an answer given after a restart goes to the
        // configured confirmation URI.
        requesters.clear();
    }

    /**
     * Nothing is polled: the requests come from the network
     */
    @Override
    public void check() {
        logger.debug(requesters.size() + " end user confirmation requests pending");
    }

    /**
     * Is the MESSAGE for this service
     *
     * @param message MESSAGE
     * @return Boolean
     */
    public static boolean isTermsRequest(SipRequest message) {
        String type = message.getContentType();
        return type != null && (type.startsWith(REQUEST_TYPE) || type.startsWith(ACK_TYPE)
                || type.startsWith(NOTIFICATION_TYPE));
    }

    /**
     * A request, an acknowledgement or a notification came in: it is answered 200 OK and handed
     * to the core listener
     */
    @Override
    public void receiveMessage(SipRequest message) {
        // The 200 OK is sent before the body is read; if it cannot be sent, the message is dropped
        // and the listener never sees it.
        try {
            getImsModule().getSipManager().sendSipResponse(
                    SipMessageFactory.createResponse(message, SipInterface.generateTag(), 200));
        } catch (Exception e) {
            logger.error("Can't answer the end user confirmation message", e);
            return;
        }
        String xml = message.getContent();
        String type = message.getContentType();
        String remote = SipUtils.getAssertedIdentity(message);
        // A missing body or type ends handling here, after the 200 OK has already gone out.
        if (xml == null || type == null) {
            return;
        }
        String id = attribute(xml, "id");
        String subject = element(xml, "Subject");
        String text = element(xml, "Text");
        if (type.startsWith(REQUEST_TYPE)) {
            requesters.put(id, remote);
            // The timeout stays 0 when the attribute is absent, because attribute returns null and
            // parseInt(null) throws NumberFormatException; timeout="30" gives 30.
            int timeout = 0;
            try {
                timeout = Integer.parseInt(attribute(xml, "timeout"));
            } catch (NumberFormatException e) {
                logger.debug("No timeout in request " + id);
            }
            // The pin flag is true only when the attribute reads "true" in any letter case, and
            // false when it is absent.
            getImsModule().getCoreListener().handleUserConfirmationRequest(remote, id, attribute(xml, "type"),
                    "true".equalsIgnoreCase(attribute(xml, "pin")), subject, text, element(xml, "ButtonAccept"),
                    element(xml, "ButtonReject"), timeout);
        } else if (type.startsWith(ACK_TYPE)) {
            // The acknowledgement closes the request, so a later answer to the same ID has no
            // stored sender.
            requesters.remove(id);
            getImsModule().getCoreListener().handleUserConfirmationAck(remote, id, attribute(xml, "status"), subject,
                    text);
        } else {
            // isTermsRequest lets only three types through, so this branch is reached by
            // notifications.
            getImsModule().getCoreListener().handleUserNotification(remote, id, subject, text, element(xml, "ButtonOK"));
        }
    }

    /**
     * Accepts a request
     *
     * @param id Request ID
     * @param pin PIN asked by the request, or null
     * @return true when the answer was delivered
     */
    public boolean acceptTerms(String id, String pin) {
        return sendAnswer(id, "accept", pin);
    }

    /**
     * Declines a request
     *
     * @param id Request ID
     * @param pin PIN asked by the request, or null
     * @return true when the answer was delivered
     */
    public boolean rejectTerms(String id, String pin) {
        return sendAnswer(id, "decline", pin);
    }

    private boolean sendAnswer(String id, String value, String pin) {
        // Removing the entry means each stored sender serves a single answer; a second answer to
        // the same ID falls back to the configured URI.
        String remote = requesters.remove(id);
        if (remote == null) {
            remote = RcsSettings.getInstance().getEndUserConfirmationRequestUri();
        }
        if (remote == null || remote.length() == 0) {
            logger.warn("No requester for end user confirmation " + id);
            return false;
        }
        // With id "r1", value "accept" and no pin, the body is <EndUserConfirmationResponse
        // id="r1" value="accept"/>.
        String xml = "<?xml version=\"1.0\" standalone=\"yes\"?>\n<EndUserConfirmationResponse id=\"" + id
                + "\" value=\"" + value + "\"" + (pin != null ? " pin=\"" + pin + "\"" : "") + "/>";
        try {
            SipInterface stack = getImsModule().getSipManager().getSipStack();
            SipDialogPath dialogPath = SipDialogPath.createOriginatingDialogPath(stack, stack.generateCallId(), remote,
                    ImsModule.IMS_USER_PROFILE.getPublicAddress(), "<" + remote + ">", stack.getServiceRoutePath());
            SessionAuthenticationAgent authentication = new SessionAuthenticationAgent(getImsModule());
            byte[] content = xml.getBytes(StandardCharsets.UTF_8);
            SipRequest message = SipMessageFactory.createMessage(dialogPath, (String) null, RESPONSE_TYPE, content);
            SipTransactionContext ctx = getImsModule().getSipManager().sendSipMessageAndWait(message);
            // One retry on 407: the challenge is read, the CSeq is raised, and the message is
            // rebuilt with a Proxy-Authorization header. A second 407 counts as a failure at the
            // check below.
            if (ctx.getStatusCode() == 407) {
                authentication.readProxyAuthenticateHeader(ctx.getSipResponse());
                dialogPath.incrementCseq();
                message = SipMessageFactory.createMessage(dialogPath, (String) null, RESPONSE_TYPE, content);
                authentication.setProxyAuthorizationHeader(message);
                ctx = getImsModule().getSipManager().sendSipMessageAndWait(message);
            }
            // Only a final 2xx response counts as delivered.
            return ctx.getStatusCode() >= 200 && ctx.getStatusCode() < 300;
        } catch (Exception e) {
            logger.error("Can't send the end user confirmation response", e);
            return false;
        }
    }

    /**
     * Returns the first name="value" pair anywhere in the text, in any element. For example,
     * id="r1" gives "r1", and an empty value gives an empty string.
     */
    private static String attribute(String xml, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String element(String xml, String name) {
        // Returns the trimmed text between <Name ...> and </Name>. The result is null when that
        // text contains '<', for example a nested tag.
        Matcher m = Pattern.compile("<" + name + "\\b[^>]*>([^<]*)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }
}
