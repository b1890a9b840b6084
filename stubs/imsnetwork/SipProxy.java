/*
 * Stand-in for the operator's IMS registrar and proxy (P-CSCF/S-CSCF), SIP over UDP on loopback: binds each number
 * to the contact it registers, and forwards requests to the contact of the number they are sent to.
 */
package imsnetwork;

import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.TelURL;
import javax.sip.address.URI;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.RouteHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Registrar and stateless proxy. REGISTER binds the number of its To to its Contact for the Contact's expires (0
 * removes it). A request sent to a number (tel URI, or a SIP URI of the domain or of the proxy) goes to that number's
 * contact, or is answered 480 when none is bound; a request sent to a contact goes there. Each request forwarded gets
 * the proxy's Via and the sender's P-Asserted-Identity; responses go back along the Vias.
 */
public final class SipProxy implements SipListener {

    private static final AtomicInteger STACKS = new AtomicInteger();

    private final String domain;

    private final SipStack stack;

    private final SipProvider provider;

    private final ListeningPoint point;

    private final AddressFactory addresses;

    private final HeaderFactory headers;

    private final MessageFactory messages;

    /** Contact bound to each number */
    private final Map<String, URI> bindings = new ConcurrentHashMap<>();

    SipProxy(String domain) throws Exception {
        this.domain = domain;
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "imsnetwork" + STACKS.incrementAndGet());
        properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
        // The stack logs as the client's does (java.util.logging), not through log4j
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
    }

    /** Address of the proxy (host:port), which the configuration gives as the P-CSCF */
    public String address() {
        return point.getIPAddress() + ":" + point.getPort();
    }

    void stop() {
        stack.stop();
    }

    /**
     * Binds a number (or any user name of the domain) to a contact, as a REGISTER does: a server of the network
     * that takes requests of its own (a conference focus) binds its names to its own contact
     *
     * @param user Number or name
     * @param contact Contact URI, or null to remove the binding
     */
    public void bind(String user, URI contact) {
        if (contact == null) {
            bindings.remove(user);
        } else {
            bindings.put(user, contact);
        }
    }

    /** Contact bound to a number or name, or null */
    public URI contact(String user) {
        return bindings.get(user);
    }

    /** Number or user name a URI names, without the visual separators of a tel URI */
    private static String user(URI uri) {
        if (uri instanceof TelURL) {
            TelURL tel = (TelURL) uri;
            return (tel.isGlobal() ? "+" : "") + tel.getPhoneNumber().replaceAll("[-.()]", "");
        }
        return uri instanceof SipURI ? ((SipURI) uri).getUser() : null;
    }

    /** Is the URI one of the network's (a number or a name of the domain), rather than a contact */
    private boolean isNetworkUri(URI uri) {
        if (!(uri instanceof SipURI)) {
            return true;
        }
        SipURI sip = (SipURI) uri;
        return domain.equalsIgnoreCase(sip.getHost()) || point.getIPAddress().equals(sip.getHost())
                && sip.getPort() == point.getPort();
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            if (Request.REGISTER.equals(request.getMethod())) {
                register(request);
            } else {
                forward(request);
            }
        } catch (Exception e) {
            System.err.println("imsnetwork: can't handle " + request.getMethod() + ": " + e);
        }
    }

    private void register(Request request) throws Exception {
        String user = user(((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI());
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        ExpiresHeader expiresHeader = request.getExpires();
        int expires = contact != null && contact.getExpires() >= 0 ? contact.getExpires()
                : expiresHeader != null ? expiresHeader.getExpires() : 3600;
        Response response = messages.createResponse(Response.OK, request);
        ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(Integer.toHexString(user.hashCode()));
        if (contact == null || expires == 0) {
            bind(user, null);
        } else {
            bind(user, contact.getAddress().getURI());
            ContactHeader granted = (ContactHeader) contact.clone();
            granted.setExpires(expires);
            response.addHeader(granted);
            response.addHeader(headers.createHeader("P-Associated-URI", "<sip:" + user + "@" + domain + ">"));
            response.addHeader(headers.createHeader("P-Associated-URI", "<tel:" + user + ">"));
        }
        provider.sendResponse(response);
    }

    private void forward(Request request) throws Exception {
        boolean ack = Request.ACK.equals(request.getMethod());
        MaxForwardsHeader maxForwards = (MaxForwardsHeader) request.getHeader(MaxForwardsHeader.NAME);
        if (maxForwards != null && maxForwards.getMaxForwards() <= 0) {
            if (!ack) {
                provider.sendResponse(messages.createResponse(Response.TOO_MANY_HOPS, request));
            }
            return;
        }
        Request forwarded = (Request) request.clone();
        // The proxy's own routes are used up here
        for (ListIterator<?> routes = forwarded.getHeaders(RouteHeader.NAME); routes.hasNext(); ) {
            URI route = ((RouteHeader) routes.next()).getAddress().getURI();
            if (route instanceof SipURI && point.getIPAddress().equals(((SipURI) route).getHost())
                    && ((SipURI) route).getPort() == point.getPort()) {
                routes.remove();
            }
        }
        if (isNetworkUri(request.getRequestURI())) {
            URI contact = bindings.get(user(request.getRequestURI()));
            if (contact == null) {
                if (!ack) {
                    provider.sendResponse(messages.createResponse(Response.TEMPORARILY_UNAVAILABLE, request));
                }
                return;
            }
            forwarded.setRequestURI((URI) contact.clone());
        }
        if (maxForwards != null) {
            ((MaxForwardsHeader) forwarded.getHeader(MaxForwardsHeader.NAME)).decrementMaxForwards();
        }
        if (forwarded.getHeader("P-Asserted-Identity") == null) {
            Address sender = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress();
            forwarded.addHeader(headers.createHeader("P-Asserted-Identity", "<" + sender.getURI() + ">"));
        }
        // A branch made from the sender's, so a retransmission is forwarded as the same transaction
        String branch = ((ViaHeader) request.getHeader(ViaHeader.NAME)).getBranch();
        forwarded.addFirst(headers.createViaHeader(point.getIPAddress(), point.getPort(), ListeningPoint.UDP,
                "z9hG4bK" + Integer.toHexString(branch.hashCode())));
        provider.sendRequest(forwarded);
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = (Response) event.getResponse().clone();
        response.removeFirst(ViaHeader.NAME);
        if (response.getHeader(ViaHeader.NAME) == null) {
            return;
        }
        try {
            provider.sendResponse(response);
        } catch (Exception e) {
            System.err.println("imsnetwork: can't forward " + response.getStatusCode() + ": " + e);
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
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
