/*
 * Stand-in for the operator's conference focus (the group chat server), SIP over UDP on loopback behind the proxy:
 * creates a conference for each INVITE to its factory URI, invites the participants listed, and relays their MSRP.
 */
package imsnetwork;

import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Conference focus. An INVITE to the factory URI (SDP and resource list) makes a conference with a URI of its own,
 * which the proxy routes here: the inviter is answered 200 with that URI as focus Contact and the relay's MSRP path
 * (passive setup), and each listed participant is invited on the inviter's behalf (Referred-By) with the same
 * Contribution-ID, Conversation-ID and Subject, an SDP offer (actpass) and the list of the others. A REFER in a
 * conference invites its Refer-To; a BYE leaves it; an INVITE to the conference URI joins it again. A SUBSCRIBE to the
 * conference event package is told the state of each participant (RFC 4575), at once and at each change. The
 * conference ends when its last participant leaves.
 */
public final class ConferenceFocus implements SipListener {

    private static final AtomicInteger STACKS = new AtomicInteger();

    private static final String FACTORY = "conference-factory";

    private static final String CPM_SESSION = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\"";

    private static final String BOUNDARY = "focus-boundary";

    /** One participant's session with a conference */
    private static final class Leg {
        final Conference conference;
        final String participant;
        final String callId;
        final String localTag = UUID.randomUUID().toString().substring(0, 8);
        final MsrpRelay.Session msrp;

        Leg(Conference conference, String participant, String callId, MsrpRelay.Session msrp) {
            this.conference = conference;
            this.participant = participant;
            this.callId = callId;
            this.msrp = msrp;
        }
    }

    /** A subscription to a conference's state: its dialog, seen from the focus */
    private static final class Subscription {
        final String callId;
        final String localTag = UUID.randomUUID().toString().substring(0, 8);
        final FromHeader subscriber;
        final URI target;
        final AtomicInteger cseq = new AtomicInteger();

        Subscription(String callId, FromHeader subscriber, URI target) {
            this.callId = callId;
            this.subscriber = subscriber;
            this.target = target;
        }
    }

    private static final class Conference {
        final String id = "conf-" + UUID.randomUUID().toString().substring(0, 8);
        final List<Leg> legs = new CopyOnWriteArrayList<>();
        final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
        /** Each participant that joined, by its number: its URI and endpoint status (connected, or disconnected and how) */
        final Map<String, String[]> states = new java.util.LinkedHashMap<>();
        int version;
        String subject;
        String contributionId;
        String conversationId;
        /** The SDP lines of the types the inviter accepts, which the relay passes on */
        String types;
    }

    private final String domain;

    private final SipProxy proxy;

    private final MsrpRelay relay;

    private final SipStack stack;

    private final SipProvider provider;

    private final ListeningPoint point;

    private final AddressFactory addresses;

    private final HeaderFactory headers;

    private final MessageFactory messages;

    private final Map<String, Conference> conferences = new ConcurrentHashMap<>();

    /** Legs by the Call-ID of their dialog */
    private final Map<String, Leg> legs = new ConcurrentHashMap<>();

    ConferenceFocus(SipProxy proxy, String domain) throws Exception {
        this.proxy = proxy;
        this.domain = domain;
        relay = new MsrpRelay();
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "imsfocus" + STACKS.incrementAndGet());
        properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
        // Its requests go through the proxy, as a server of the network's does
        properties.setProperty("javax.sip.OUTBOUND_PROXY", proxy.address() + "/udp");
        properties.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipInterface.SipStackLogger.class.getName());
        stack = factory.createSipStack(properties);
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        int port;
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        point = stack.createListeningPoint("127.0.0.1", port, ListeningPoint.UDP);
        provider = stack.createSipProvider(point);
        provider.addSipListener(this);
        proxy.bind(FACTORY, addresses.createURI("sip:" + FACTORY + "@127.0.0.1:" + port));
    }

    /** The conference factory URI, which the configuration gives the subscribers */
    public String factoryUri() {
        return "sip:" + FACTORY + "@" + domain;
    }

    void stop() {
        stack.stop();
        relay.stop();
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            if (Request.ACK.equals(request.getMethod())) {
                return;
            }
            ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
                    : provider.getNewServerTransaction(request);
            Leg leg = legs.get(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
            String user = ((SipURI) request.getRequestURI()).getUser();
            if (Request.SUBSCRIBE.equals(request.getMethod())) {
                subscribe(conferences.get(user), request, transaction);
            } else if (Request.INVITE.equals(request.getMethod()) && leg == null) {
                Conference conference = FACTORY.equals(user) ? new Conference() : conferences.get(user);
                if (conference == null) {
                    transaction.sendResponse(messages.createResponse(Response.NOT_FOUND, request));
                } else {
                    join(conference, request, transaction);
                }
            } else if (leg == null) {
                transaction.sendResponse(messages.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, request));
            } else if (Request.BYE.equals(request.getMethod())) {
                transaction.sendResponse(messages.createResponse(Response.OK, request));
                leave(leg);
                changed(leg.conference, leg.participant, "disconnected", "departed");
            } else if (Request.REFER.equals(request.getMethod())) {
                transaction.sendResponse(messages.createResponse(Response.ACCEPTED, request));
                String referTo = request.getHeader("Refer-To").toString();
                invite(leg(leg.conference, uri(referTo.substring(referTo.indexOf(':') + 1))), leg.participant);
            } else {
                transaction.sendResponse(messages.createResponse(Response.OK, request));
            }
        } catch (javax.sip.TransactionAlreadyExistsException retransmission) {
            // The stack answers it again
        } catch (Exception e) {
            System.err.println("imsnetwork focus: can't handle " + request.getMethod() + ": " + e);
        }
    }

    /**
     * A participant joins: the conference's first INVITE (which makes it and lists the others to invite), or a rejoin
     */
    private void join(Conference conference, Request invite, ServerTransaction transaction) throws Exception {
        String participant = asserted(invite);
        String body = new String(invite.getRawContent(), StandardCharsets.UTF_8);
        ContentTypeHeader type = (ContentTypeHeader) invite.getHeader(ContentTypeHeader.NAME);
        String boundary = type.getParameter("boundary");
        String sdp = boundary != null ? part(body, boundary, "application/sdp") : body;
        if (conference.types == null) {
            conference.subject = value(invite, "Subject");
            conference.contributionId = value(invite, "Contribution-ID");
            conference.conversationId = value(invite, "Conversation-ID");
            conference.types = lines(sdp, "a=accept-types:") + lines(sdp, "a=accept-wrapped-types:");
            conferences.put(conference.id, conference);
            proxy.bind(conference.id, addresses.createURI("sip:" + conference.id + "@127.0.0.1:" + point.getPort()));
        }
        // A participant who joins again leaves its former session
        for (Leg former : conference.legs) {
            if (number(former.participant).equals(number(participant))) {
                leave(former);
            }
        }
        String callId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
        Leg leg = new Leg(conference, participant, callId, relay.open(conference));
        leg.msrp.setRemotePath(lines(sdp, "a=path:").substring(7).trim());
        conference.legs.add(leg);
        legs.put(callId, leg);

        Response ok = messages.createResponse(Response.OK, invite);
        ((ToHeader) ok.getHeader(ToHeader.NAME)).setTag(leg.localTag);
        ok.addHeader(headers.createHeader(ContactHeader.NAME, "<" + uri(conference) + ">;isfocus;" + CPM_SESSION));
        ok.setContent(sdp(leg, "passive"), headers.createContentTypeHeader("application", "sdp"));
        transaction.sendResponse(ok);
        changed(conference, participant, "connected", null);

        String list = boundary != null ? part(body, boundary, "application/resource-lists+xml") : null;
        Matcher entries = Pattern.compile("uri=\"([^\"]+)\"").matcher(list != null ? list : "");
        // All the listed participants are in the conference before the first is invited, so each invitation lists all
        List<Leg> invited = new ArrayList<>();
        while (entries.find()) {
            invited.add(leg(conference, entries.group(1).replace("&amp;", "&")));
        }
        for (Leg each : invited) {
            invite(each, participant);
        }
    }

    /** A leg of a participant to invite to a conference */
    private Leg leg(Conference conference, String participant) {
        Leg leg = new Leg(conference, participant, UUID.randomUUID().toString(), relay.open(conference));
        conference.legs.add(leg);
        legs.put(leg.callId, leg);
        return leg;
    }

    /** Invites a participant to a conference on behalf of another: its leg's INVITE, listing the others */
    private void invite(Leg leg, String referredBy) throws Exception {
        Conference conference = leg.conference;
        String participant = leg.participant;
        String callId = leg.callId;
        StringBuilder others = new StringBuilder();
        for (Leg other : conference.legs) {
            if (!number(other.participant).equals(number(participant))) {
                others.append("<entry uri=\"").append(other.participant.replace("&", "&amp;"))
                        .append("\" cp:copyControl=\"to\"/>");
            }
        }
        String list = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<resource-lists"
                + " xmlns=\"urn:ietf:params:xml:ns:resource-lists\" xmlns:cp=\"urn:ietf:params:xml:ns:copycontrol\">"
                + "<list>" + others + "</list></resource-lists>";
        String body = "--" + BOUNDARY + "\r\nContent-Type: application/sdp\r\n\r\n" + sdp(leg, "actpass") + "\r\n--"
                + BOUNDARY + "\r\nContent-Type: application/resource-lists+xml\r\nContent-Disposition: recipient-list"
                + "\r\n\r\n" + list + "\r\n--" + BOUNDARY + "--";

        List<ViaHeader> via = new ArrayList<>();
        via.add(headers.createViaHeader(point.getIPAddress(), point.getPort(), ListeningPoint.UDP, null));
        Request invite = messages.createRequest(addresses.createURI(participant), Request.INVITE,
                headers.createCallIdHeader(callId), headers.createCSeqHeader(1L, Request.INVITE),
                headers.createFromHeader(addresses.createAddress(uri(conference)), leg.localTag),
                headers.createToHeader(addresses.createAddress(addresses.createURI(participant)), null), via,
                headers.createMaxForwardsHeader(70));
        invite.addHeader(headers.createHeader(ContactHeader.NAME, "<" + uri(conference) + ">;isfocus;" + CPM_SESSION));
        invite.addHeader(headers.createHeader("Accept-Contact", "*;" + CPM_SESSION));
        invite.addHeader(headers.createHeader("Referred-By", "<" + referredBy + ">"));
        for (String[] header : new String[][] {{"Subject", conference.subject},
                {"Contribution-ID", conference.contributionId}, {"Conversation-ID", conference.conversationId}}) {
            if (header[1] != null) {
                invite.addHeader(headers.createHeader(header[0], header[1]));
            }
        }
        ContentTypeHeader type = headers.createContentTypeHeader("multipart", "mixed");
        type.setParameter("boundary", BOUNDARY);
        invite.setContent(body, type);
        provider.getNewClientTransaction(invite).sendRequest();
    }

    /** A participant answered its invitation: it joins (its answer gives its MSRP path), or is no longer invited */
    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
        Leg leg = legs.get(((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId());
        if (leg == null || !Request.INVITE.equals(cseq.getMethod()) || response.getStatusCode() < 200) {
            return;
        }
        if (response.getStatusCode() >= 300) {
            leave(leg);
            changed(leg.conference, leg.participant, "disconnected", "failed");
            return;
        }
        try {
            String sdp = new String(response.getRawContent(), StandardCharsets.UTF_8);
            leg.msrp.setRemotePath(lines(sdp, "a=path:").substring(7).trim());
            List<ViaHeader> via = new ArrayList<>();
            via.add(headers.createViaHeader(point.getIPAddress(), point.getPort(), ListeningPoint.UDP,
                    "z9hG4bK" + UUID.randomUUID().toString().replace("-", "")));
            Request ack = messages.createRequest(((ContactHeader) response.getHeader(ContactHeader.NAME)).getAddress()
                    .getURI(), Request.ACK, (CallIdHeader) response.getHeader(CallIdHeader.NAME).clone(),
                    headers.createCSeqHeader(cseq.getSeqNumber(), Request.ACK),
                    (FromHeader) response.getHeader(FromHeader.NAME).clone(),
                    (ToHeader) response.getHeader(ToHeader.NAME).clone(),
                    via, headers.createMaxForwardsHeader(70));
            provider.sendRequest(ack);
            changed(leg.conference, leg.participant, "connected", null);
        } catch (Exception e) {
            System.err.println("imsnetwork focus: can't acknowledge " + leg.participant + ": " + e);
        }
    }

    /** A participant leaves; the conference ends with its last one */
    private void leave(Leg leg) {
        legs.remove(leg.callId);
        leg.msrp.close();
        Conference conference = leg.conference;
        conference.legs.remove(leg);
        if (conference.legs.isEmpty() && conferences.remove(conference.id) != null) {
            proxy.bind(conference.id, null);
        }
    }

    /**
     * A SUBSCRIBE to a conference's state: answered with its expiry (0 ends the subscription), then, while it lasts,
     * the conference state is notified
     */
    private void subscribe(Conference conference, Request request, ServerTransaction transaction) throws Exception {
        javax.sip.header.ExpiresHeader expires = request.getExpires();
        if (conference == null || !"conference".equals(value(request, "Event"))) {
            transaction.sendResponse(messages.createResponse(conference == null ? Response.NOT_FOUND
                    : Response.BAD_EVENT, request));
            return;
        }
        String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        conference.subscriptions.removeIf(subscription -> subscription.callId.equals(callId));
        Subscription subscription = new Subscription(callId, (FromHeader) request.getHeader(FromHeader.NAME),
                ((ContactHeader) request.getHeader(ContactHeader.NAME)).getAddress().getURI());
        Response ok = messages.createResponse(Response.OK, request);
        ((ToHeader) ok.getHeader(ToHeader.NAME)).setTag(subscription.localTag);
        ok.addHeader(headers.createExpiresHeader(expires != null ? expires.getExpires() : 3600));
        ok.addHeader(headers.createHeader(ContactHeader.NAME, "<" + uri(conference) + ">"));
        transaction.sendResponse(ok);
        if (expires == null || expires.getExpires() > 0) {
            conference.subscriptions.add(subscription);
            notify(conference, subscription);
        }
    }

    /** A participant's state changed: each subscription to the conference is told its new state */
    private void changed(Conference conference, String participant, String status, String method) {
        synchronized (conference) {
            conference.states.put(number(participant), new String[] {participant, "<status>" + status + "</status>"
                    + (method != null ? "<disconnection-method>" + method + "</disconnection-method>" : "")});
            conference.version++;
        }
        for (Subscription subscription : conference.subscriptions) {
            notify(conference, subscription);
        }
    }

    /** Sends a subscription the full state of its conference (conference-info, RFC 4575) */
    private void notify(Conference conference, Subscription subscription) {
        StringBuilder users = new StringBuilder();
        int version;
        synchronized (conference) {
            for (String[] state : conference.states.values()) {
                String entity = state[0].replace("&", "&amp;");
                users.append("<user entity=\"").append(entity).append("\"><endpoint entity=\"").append(entity)
                        .append("\">").append(state[1]).append("</endpoint></user>");
            }
            version = conference.version;
        }
        try {
            List<ViaHeader> via = new ArrayList<>();
            via.add(headers.createViaHeader(point.getIPAddress(), point.getPort(), ListeningPoint.UDP, null));
            Request notify = messages.createRequest(subscription.target, Request.NOTIFY,
                    headers.createCallIdHeader(subscription.callId),
                    headers.createCSeqHeader(subscription.cseq.incrementAndGet(), Request.NOTIFY),
                    headers.createFromHeader(addresses.createAddress(uri(conference)), subscription.localTag),
                    headers.createToHeader(subscription.subscriber.getAddress(), subscription.subscriber.getTag()),
                    via, headers.createMaxForwardsHeader(70));
            notify.addHeader(headers.createHeader(ContactHeader.NAME, "<" + uri(conference) + ">"));
            notify.addHeader(headers.createEventHeader("conference"));
            notify.addHeader(headers.createSubscriptionStateHeader("active"));
            notify.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<conference-info"
                    + " xmlns=\"urn:ietf:params:xml:ns:conference-info\" entity=\"" + uri(conference)
                    + "\" state=\"full\" version=\"" + version + "\"><users>" + users + "</users></conference-info>",
                    headers.createContentTypeHeader("application", "conference-info+xml"));
            provider.getNewClientTransaction(notify).sendRequest();
        } catch (Exception e) {
            System.err.println("imsnetwork focus: can't notify " + subscription.target + ": " + e);
        }
    }

    /** SDP of the focus's end of a leg: the relay's path, with the types the inviter accepts */
    private String sdp(Leg leg, String setup) {
        long now = System.currentTimeMillis();
        String path = leg.msrp.path();
        String port = path.substring(path.lastIndexOf(':') + 1, path.lastIndexOf('/'));
        return "v=0\r\no=- " + now + " " + now + " IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=message " + port + " TCP/MSRP *\r\n" + leg.conference.types + "a=setup:" + setup + "\r\n"
                + "a=path:" + path + "\r\na=sendrecv\r\n";
    }

    private String uri(Conference conference) {
        return "sip:" + conference.id + "@" + domain;
    }

    /** Number (or user name) a participant's URI names, whether tel or SIP */
    private static String number(String uri) {
        return uri.replaceFirst("^(sips?|tel):", "").split("[@;]")[0];
    }

    /** URI of an address such as "Name" &lt;uri&gt;;param */
    private static String uri(String address) {
        int open = address.indexOf('<');
        return open >= 0 ? address.substring(open + 1, address.indexOf('>', open)) : address.split(";")[0].trim();
    }

    /** Identity of the sender of a request: the one the proxy asserts, else its From */
    private static String asserted(Request request) {
        javax.sip.header.Header identity = request.getHeader("P-Asserted-Identity");
        return identity != null ? uri(value(request, "P-Asserted-Identity"))
                : ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI().toString();
    }

    private static String value(Request request, String name) {
        javax.sip.header.Header header = request.getHeader(name);
        if (header == null) {
            return null;
        }
        String text = header.toString().trim();
        return text.substring(text.indexOf(':') + 1).trim();
    }

    /** The lines of an SDP that start with a prefix, each ended by CRLF */
    private static String lines(String sdp, String prefix) {
        StringBuilder found = new StringBuilder();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith(prefix)) {
                found.append(line).append("\r\n");
            }
        }
        return found.toString();
    }

    /** The body of the part of a multipart body that has a content type */
    private static String part(String body, String boundary, String type) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start >= 0 && part.substring(0, start).toLowerCase().contains(type)) {
                String content = part.substring(start + 4);
                return content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            }
        }
        return null;
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        if (event.getClientTransaction() != null) {
            Leg leg = legs.get(((CallIdHeader) event.getClientTransaction().getRequest().getHeader(CallIdHeader.NAME))
                    .getCallId());
            if (leg != null) {
                leave(leg);
            }
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
