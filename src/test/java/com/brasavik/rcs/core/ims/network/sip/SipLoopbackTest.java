/*
 * Sends a SIP OPTIONS request through a real SipInterface to a UDP socket on loopback that acts as
 * the outbound proxy, then checks the request text and the parsed answer. setUp binds the proxy
 * socket and gives its port to the stack. Each test starts a one-shot answering thread on that
 * socket, then sends the request and waits on the stack. The proxy socket is shared by setUp, the
 * answering thread and the Route assertion, and tearDown closes the stack before the socket.
 */
package com.brasavik.rcs.core.ims.network.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A SIP request built by the factory goes through the stack to a UDP socket on loopback that
 * plays the IMS proxy; its answer comes back to the transaction
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SipLoopbackTest {

    /**
     * Plays the IMS proxy; its ephemeral port goes into the stack and into the expected Route
     * header.
     */
    private DatagramSocket proxy;
    private SipInterface stack;

    @Before
    public void setUp() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        proxy = new DatagramSocket(0, loopback);
        // A 5 second receive timeout keeps the answering thread from blocking forever if nothing
        // arrives; the timeout exception is then recorded as a failure.
        proxy.setSoTimeout(5000);
        int localPort;
        // A probe socket is bound and closed only to learn a free local port for the stack.
        try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
            localPort = probe.getLocalPort();
        }
        // The stack is built on loopback addresses with the proxy socket's port and the probed
        // port, over UDP.
        stack = new SipInterface("127.0.0.1", "127.0.0.1", proxy.getLocalPort(), localPort, "UDP");
    }

    @After
    public void tearDown() {
        stack.close();
        proxy.close();
    }

    /**
     * Answers the next request with 200 OK: the headers that a response copies, a To tag and a
     * Contact with the given feature tags. Returns the text of the request.
     */
    private Thread answerNextRequest(final String contactFeatures, final AtomicReference<String> received) {
        // Handles exactly one datagram: it reads the request, stores its text for the test and
        // sends a 200 OK back to the request's source address.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    byte[] buffer = new byte[8192];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    proxy.receive(packet);
                    String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    received.set(request);
                    StringBuilder response = new StringBuilder("SIP/2.0 200 OK\r\n");
                    for (String line : request.split("\r\n")) {
                        // Via, From, Call-ID and CSeq are copied so the response matches the sent
                        // transaction. The To header gets the tag remote1 that the test asserts.
                        if (line.startsWith("Via:") || line.startsWith("From:") || line.startsWith("Call-ID:")
                                || line.startsWith("CSeq:")) {
                            response.append(line).append("\r\n");
                        } else if (line.startsWith("To:")) {
                            response.append(line).append(";tag=remote1\r\n");
                        }
                    }
                    // The Contact is always added, with contactFeatures appended right after the
                    // URI; an empty string gives a bare Contact.
                    response.append("Contact: <sip:+4915112345678@127.0.0.1:5999>").append(contactFeatures)
                            .append("\r\nContent-Length: 0\r\n\r\n");
                    byte[] data = response.toString().getBytes(StandardCharsets.UTF_8);
                    proxy.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                } catch (Exception e) {
                    // A failure is stored in place of the request text, so the test's assertions
                    // on it fail with the exception in the message.
                    received.set("failed: " + e);
                }
            }
        };
        thread.start();
        return thread;
    }

    private SipTransactionContext sendOptions(String contactFeatures, AtomicReference<String> received)
            throws Exception {
        // The dialog targets tel:+4915112345678, with a generated Call-ID and the stack's service
        // route.
        SipDialogPath dialog = SipDialogPath.createOriginatingDialogPath(stack, stack.generateCallId(),
                "tel:+4915112345678", "<sip:+4915100000000@ims.test>", "<tel:+4915112345678>",
                stack.getServiceRoutePath());
        SipRequest options = SipMessageFactory.createOptions(dialog,
                new String[] {FeatureTags.FEATURE_OMA_IM, FeatureTags.asIariRef(FeatureTags.IARI_FT_HTTP)});
        // The answering thread starts before the request is sent and the stack waits for the
        // answer; join then bounds the wait for the thread to 5 seconds.
        Thread answer = answerNextRequest(contactFeatures, received);
        SipTransactionContext ctx = stack.sendSipMessageAndWait(options, 5);
        answer.join(5000);
        // Equal Call-IDs show that the response handed back belongs to this request.
        assertEquals(options.getCallId(), ctx.getSipResponse().getCallId());
        return ctx;
    }

    @Test
    public void requestSentToProxyAndResponseParsed() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        SipTransactionContext ctx = sendOptions("", received);

        String request = received.get();
        // The request line carries the tel URI as the Request-URI.
        assertTrue(request, request.startsWith("OPTIONS tel:+4915112345678 SIP/2.0"));
        // Routed through the proxy, with the own services in the Contact
        assertTrue(request, request.contains("Route: <sip:127.0.0.1:" + proxy.getLocalPort() + ";transport=udp;lr>"));
        assertTrue(request, request.contains("+g.oma.sip-im"));
        assertEquals(200, ctx.getStatusCode());
        // remote1 is the tag the answering thread added to To, read back from the parsed response.
        assertEquals("remote1", ctx.getSipResponse().getToTag());
    }
}
