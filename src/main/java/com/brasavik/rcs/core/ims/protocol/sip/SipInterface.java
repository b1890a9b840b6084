package com.brasavik.rcs.core.ims.protocol.sip;

import com.brasavik.rcs.utils.logger.Logger;

import gov.nist.core.StackLogger;
import gov.nist.javax.sip.stack.HopImpl;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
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
import javax.sip.address.Hop;
import javax.sip.address.Router;
import javax.sip.header.ContactHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * SIP stack interface: one SIP stack (JAIN-SIP) listening on the local address, sending every
 * request to the outbound proxy (the IMS P-CSCF that the settings name) over UDP or TCP. It
 * sends messages in transactions and waits for their answers, and hands each received request
 * to its listeners.
 */
public class SipInterface implements SipListener {

    /**
     * Factories of the SIP stack
     */
    public static final HeaderFactory HEADER_FACTORY;
    public static final AddressFactory ADDRESS_FACTORY;
    public static final MessageFactory MESSAGE_FACTORY;

    static {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        try {
            HEADER_FACTORY = factory.createHeaderFactory();
            ADDRESS_FACTORY = factory.createAddressFactory();
            MESSAGE_FACTORY = factory.createMessageFactory();
        } catch (javax.sip.PeerUnavailableException e) {
            throw new IllegalStateException("SIP stack not available", e);
        }
    }

    /**
     * Receiver of the requests that come in
     */
    public interface SipEventListener {
        /**
         * A request came in. The listener must not block: answers to other transactions are
         * delivered on the same thread.
         *
         * @param request Request
         */
        void receiveSipRequest(SipRequest request);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final AtomicInteger STACK_COUNT = new AtomicInteger();

    private final Logger logger = Logger.getLogger(SipInterface.class.getSimpleName());

    private final String localIpAddress;
    private final String outboundProxyAddr;
    private final int outboundProxyPort;
    private final int listeningPort;
    private final String defaultProtocol;

    private final SipStack sipStack;
    private final SipProvider sipProvider;

    /**
     * Route to the outbound proxy, used until the registrar gives a service route
     */
    private final Vector<String> defaultRoutePath = new Vector<>();

    /**
     * Service route given by the registrar
     */
    private Vector<String> serviceRoutePath = null;

    /**
     * Instance ID (+sip.instance) and the GRUU the registrar gave for it
     */
    private String instanceId = null;
    private String publicGruu = null;

    /**
     * Transactions waiting for an answer: client transactions by branch, 2xx answers to an
     * INVITE by Call-ID and CSeq while they wait for the ACK
     */
    private final Hashtable<String, SipTransactionContext> transactions = new Hashtable<>();

    private final Vector<SipEventListener> listeners = new Vector<>();

    /**
     * Constructor: starts a SIP stack on the local address
     *
     * @param localIpAddress Local IP address
     * @param outboundProxyAddr Outbound proxy address
     * @param outboundProxyPort Outbound proxy port
     * @param listeningPort Local port
     * @param defaultProtocol UDP or TCP
     * @throws SipException when the stack can't start
     */
    public SipInterface(String localIpAddress, String outboundProxyAddr, int outboundProxyPort, int listeningPort,
            String defaultProtocol) throws SipException {
        this.localIpAddress = localIpAddress;
        this.outboundProxyAddr = outboundProxyAddr;
        this.outboundProxyPort = outboundProxyPort;
        this.listeningPort = listeningPort;
        this.defaultProtocol = defaultProtocol.toUpperCase();
        String transport = this.defaultProtocol.toLowerCase();
        defaultRoutePath.addElement("<sip:" + outboundProxyAddr + ":" + outboundProxyPort + ";transport=" + transport
                + ";lr>");

        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "rcs" + STACK_COUNT.incrementAndGet());
        properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
        properties.setProperty("javax.sip.OUTBOUND_PROXY", outboundProxyAddr + ":" + outboundProxyPort + "/" + transport);
        properties.setProperty("javax.sip.ROUTER_PATH", ProxyRouter.class.getName());
        properties.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipStackLogger.class.getName());
        properties.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
        properties.setProperty("gov.nist.javax.sip.CACHE_CLIENT_CONNECTIONS", "true");
        SipStack stack = null;
        try {
            stack = SipFactory.getInstance().createSipStack(properties);
            ListeningPoint point = stack.createListeningPoint(localIpAddress, listeningPort, transport);
            sipProvider = stack.createSipProvider(point);
            sipProvider.addSipListener(this);
        } catch (Exception e) {
            if (stack != null) {
                stack.stop();
            }
            throw new SipException("Can't start the SIP stack on " + localIpAddress + ":" + listeningPort, e);
        }
        sipStack = stack;
        logger.info("SIP stack started on " + localIpAddress + ":" + listeningPort + "/" + transport + " via proxy "
                + outboundProxyAddr + ":" + outboundProxyPort);
    }

    /**
     * Stops the SIP stack. Requests waiting for an answer end with a timeout.
     */
    public void close() {
        try {
            sipProvider.removeSipListener(this);
            sipStack.stop();
        } catch (Exception e) {
            logger.error("Can't stop the SIP stack", e);
        }
        for (SipTransactionContext ctx : new ArrayList<>(transactions.values())) {
            ctx.transactionTimeout();
        }
        transactions.clear();
    }

    public String getLocalIpAddress() {
        return localIpAddress;
    }

    public int getListeningPort() {
        return listeningPort;
    }

    public String getDefaultSipProtocol() {
        return defaultProtocol;
    }

    public String getOutboundProxyAddr() {
        return outboundProxyAddr;
    }

    public int getOutboundProxyPort() {
        return outboundProxyPort;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getPublicGruu() {
        return publicGruu;
    }

    public void setPublicGruu(String gruu) {
        this.publicGruu = gruu;
    }

    /**
     * Returns the route of new dialogs: the service route of the registration, else the route to
     * the outbound proxy
     *
     * @return Route set
     */
    public Vector<String> getServiceRoutePath() {
        Vector<String> path = serviceRoutePath;
        return path != null && !path.isEmpty() ? path : defaultRoutePath;
    }

    /**
     * Sets the service route given by the registrar (null to drop it)
     *
     * @param route Route set
     */
    public void setServiceRoutePath(Vector<String> route) {
        this.serviceRoutePath = route;
    }

    /**
     * Returns the route to the outbound proxy
     *
     * @return Route set
     */
    public Vector<String> getDefaultRoutePath() {
        return defaultRoutePath;
    }

    /**
     * Generates a new Call-ID
     *
     * @return Call-ID
     */
    public String generateCallId() {
        return randomHex(16) + "@" + localIpAddress;
    }

    /**
     * Generates a new tag
     *
     * @return Tag
     */
    public static String generateTag() {
        return randomHex(8);
    }

    /**
     * Generates a new branch ID (RFC 3261 magic cookie first)
     *
     * @return Branch
     */
    public static String generateBranchId() {
        return "z9hG4bK" + randomHex(12);
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    /**
     * Creates the Via headers of a new request: the local address with a new branch
     *
     * @return Via headers
     * @throws SipException when the header can't be built
     */
    public ArrayList<ViaHeader> getViaHeaders() throws SipException {
        try {
            ViaHeader via = HEADER_FACTORY.createViaHeader(localIpAddress, listeningPort, defaultProtocol.toLowerCase(),
                    generateBranchId());
            via.setRPort();
            ArrayList<ViaHeader> vias = new ArrayList<>();
            vias.add(via);
            return vias;
        } catch (Exception e) {
            throw new SipException("Can't create the Via header", e);
        }
    }

    /**
     * Creates the local Contact header: the local address, the transport and the instance ID
     *
     * @return Contact header
     * @throws SipException when the header can't be built
     */
    public ContactHeader getLocalContact() throws SipException {
        try {
            String uri = "sip:" + localIpAddress + ":" + listeningPort + ";transport=" + defaultProtocol.toLowerCase();
            ContactHeader contact = HEADER_FACTORY.createContactHeader(
                    ADDRESS_FACTORY.createAddress(ADDRESS_FACTORY.createURI(uri)));
            if (instanceId != null) {
                contact.setParameter("+sip.instance", "\"<" + instanceId + ">\"");
            }
            return contact;
        } catch (Exception e) {
            throw new SipException("Can't create the Contact header", e);
        }
    }

    public void addSipEventListener(SipEventListener listener) {
        listeners.addElement(listener);
    }

    public void removeSipEventListener(SipEventListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Sends a message and waits for what answers it: the response of a request (the first one
     * for an INVITE, provisional ringing answers included), the ACK of a 2xx response to an
     * INVITE. Other responses and ACK requests are sent without waiting.
     *
     * @param message Message
     * @param timeout Timeout in seconds
     * @return Transaction context
     * @throws SipException when the message can't be sent
     */
    public SipTransactionContext sendSipMessageAndWait(SipMessage message, int timeout) throws SipException {
        SipTransactionContext ctx = new SipTransactionContext(message);
        if (message instanceof SipRequest) {
            SipRequest request = (SipRequest) message;
            if (Request.ACK.equals(request.getMethod())) {
                sendSipMessage(request);
                return ctx;
            }
            try {
                ClientTransaction transaction = sipProvider.getNewClientTransaction(request.getStackRequest());
                request.setStackTransaction(transaction);
                transactions.put(transaction.getBranchId(), ctx);
                logger.debug(">>> Send SIP " + request.getMethod());
                transaction.sendRequest();
            } catch (Exception e) {
                transactions.values().remove(ctx);
                throw new SipException("Can't send SIP " + request.getMethod(), e);
            }
        } else {
            SipResponse response = (SipResponse) message;
            boolean waitAck = Request.INVITE.equals(response.getCSeqMethod()) && response.getStatusCode() >= 200
                    && response.getStatusCode() < 300;
            if (waitAck) {
                transactions.put(ackKey(response.getCallId(), response.getCSeq()), ctx);
            }
            try {
                sendSipMessage(response);
                if (!waitAck) {
                    return ctx;
                }
                ctx.waitResponse(timeout);
            } finally {
                if (waitAck) {
                    transactions.values().remove(ctx);
                }
            }
            return ctx;
        }
        ctx.waitResponse(timeout);
        return ctx;
    }

    /**
     * Sends a message without waiting for an answer: a response through the server transaction
     * of its request, an ACK or other request statelessly
     *
     * @param message Message
     * @throws SipException when the message can't be sent
     */
    public void sendSipMessage(SipMessage message) throws SipException {
        try {
            if (message instanceof SipResponse) {
                SipResponse response = (SipResponse) message;
                ServerTransaction transaction = (ServerTransaction) response.getStackTransaction();
                logger.debug(">>> Send SIP " + response.getStatusCode() + " " + response.getReasonPhrase());
                if (transaction != null) {
                    transaction.sendResponse(response.getStackResponse());
                } else {
                    sipProvider.sendResponse(response.getStackResponse());
                }
            } else {
                logger.debug(">>> Send SIP " + ((SipRequest) message).getMethod());
                sipProvider.sendRequest(((SipRequest) message).getStackRequest());
            }
        } catch (Exception e) {
            throw new SipException("Can't send SIP message", e);
        }
    }

    /**
     * Creates a client transaction for a request without sending it yet
     *
     * @param request Request
     * @return Client transaction
     * @throws SipException when the stack refuses it
     */
    public ClientTransaction createClientTransaction(SipRequest request) throws SipException {
        try {
            return sipProvider.getNewClientTransaction(request.getStackRequest());
        } catch (Exception e) {
            throw new SipException("Can't create the transaction", e);
        }
    }

    private static String ackKey(String callId, long cseq) {
        return "ACK " + callId + " " + cseq;
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request stackRequest = event.getRequest();
        SipRequest request = new SipRequest(stackRequest);
        logger.debug("<<< Receive SIP " + request.getMethod());
        if (Request.ACK.equals(request.getMethod())) {
            SipTransactionContext ctx = transactions.remove(ackKey(request.getCallId(), request.getCSeq()));
            if (ctx != null) {
                ctx.ackReceived(request);
            }
            return;
        }
        ServerTransaction transaction = event.getServerTransaction();
        if (transaction == null) {
            try {
                transaction = sipProvider.getNewServerTransaction(stackRequest);
            } catch (javax.sip.TransactionAlreadyExistsException e) {
                // A retransmission: the transaction answers it
                return;
            } catch (Exception e) {
                logger.error("Can't create the server transaction", e);
                return;
            }
        }
        request.setStackTransaction(transaction);
        for (SipEventListener listener : new ArrayList<>(listeners)) {
            listener.receiveSipRequest(request);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        ClientTransaction transaction = event.getClientTransaction();
        if (transaction == null) {
            // A retransmitted 2xx after the transaction ended: the ACK was already sent
            return;
        }
        Response stackResponse = event.getResponse();
        int code = stackResponse.getStatusCode();
        SipResponse response = new SipResponse(stackResponse);
        response.setStackTransaction(transaction);
        logger.debug("<<< Receive SIP " + code + " " + stackResponse.getReasonPhrase());
        String method = transaction.getRequest().getMethod();
        boolean isInvite = Request.INVITE.equals(method);
        if (code < 200 && !(isInvite && code > 100)) {
            // 100 Trying and provisional answers to other requests change nothing
            return;
        }
        SipTransactionContext ctx = code >= 200 ? transactions.remove(transaction.getBranchId())
                : transactions.get(transaction.getBranchId());
        if (ctx != null) {
            ctx.responseReceived(response);
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        if (event.isServerTransaction()) {
            return;
        }
        SipTransactionContext ctx = transactions.remove(event.getClientTransaction().getBranchId());
        if (ctx != null) {
            logger.warn("SIP transaction timeout");
            ctx.transactionTimeout();
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
        logger.warn("SIP I/O error with " + event.getHost() + ":" + event.getPort() + "/" + event.getTransport());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
        if (!event.isServerTransaction()) {
            SipTransactionContext ctx = transactions.remove(event.getClientTransaction().getBranchId());
            if (ctx != null) {
                ctx.transactionTimeout();
            }
        }
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
        // Dialogs are kept by the dialog paths, not by the stack
    }

    /**
     * Router of the stack: every request goes to the outbound proxy, whatever its Route headers
     * name (the proxy follows them).
     */
    public static final class ProxyRouter implements Router {
        private final Hop proxy;

        public ProxyRouter(SipStack stack, String outboundProxy) {
            // Form: address:port/transport
            int slash = outboundProxy.lastIndexOf('/');
            int colon = outboundProxy.lastIndexOf(':', slash);
            proxy = new HopImpl(outboundProxy.substring(0, colon),
                    Integer.parseInt(outboundProxy.substring(colon + 1, slash)), outboundProxy.substring(slash + 1));
        }

        @Override
        public Hop getOutboundProxy() {
            return proxy;
        }

        @Override
        public ListIterator getNextHops(Request request) {
            Vector<Hop> hops = new Vector<>();
            hops.add(proxy);
            return hops.listIterator();
        }

        @Override
        public Hop getNextHop(Request request) {
            return proxy;
        }
    }

    /**
     * Logger of the stack: its errors go to the platform logging (java.util.logging, which
     * Android hands to the system log). The stack loads it by name with its own class loader,
     * so it uses no class of the application.
     */
    public static final class SipStackLogger implements StackLogger {
        private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("SipStack");

        @Override
        public void logStackTrace() {
            logger.finest("Stack trace asked");
        }

        @Override
        public void logStackTrace(int traceLevel) {
            logger.finest("Stack trace asked");
        }

        @Override
        public int getLineCount() {
            return 0;
        }

        @Override
        public void logException(Throwable ex) {
            logger.log(java.util.logging.Level.SEVERE, "SIP stack exception", ex);
        }

        @Override
        public void logDebug(String message) {
            logger.fine(message);
        }

        @Override
        public void logDebug(String message, Exception ex) {
            logger.log(java.util.logging.Level.FINE, message, ex);
        }

        @Override
        public void logTrace(String message) {
            logger.finest(message);
        }

        @Override
        public void logFatalError(String message) {
            logger.severe(message);
        }

        @Override
        public void logError(String message) {
            logger.severe(message);
        }

        @Override
        public boolean isLoggingEnabled() {
            return true;
        }

        @Override
        public boolean isLoggingEnabled(int logLevel) {
            // Errors only: the stack warns about every default it takes
            return logLevel <= TRACE_ERROR;
        }

        @Override
        public void logError(String message, Exception ex) {
            logger.log(java.util.logging.Level.SEVERE, message, ex);
        }

        @Override
        public void logWarning(String message) {
            // The stack warns about each default it takes (TLS stores): not an error of the core
            logger.fine(message);
        }

        @Override
        public void logInfo(String message) {
            logger.fine(message);
        }

        @Override
        public void disableLogging() {
            logger.setLevel(java.util.logging.Level.OFF);
        }

        @Override
        public void enableLogging() {
            logger.setLevel(null);
        }

        @Override
        public void setBuildTimeStamp(String buildTimeStamp) {
            logger.finest("SIP stack build " + buildTimeStamp);
        }

        @Override
        public void setStackProperties(Properties stackProperties) {
            logger.finest("SIP stack properties set");
        }

        @Override
        public String getLoggerName() {
            return "SipStack";
        }
    }
}
