/*
 * Starts the core against a registrar emulated on a loopback UDP socket and checks that
 * registration succeeds. The test writes settings that point the outbound proxy at the registrar's
 * socket and starts the registrar thread. It then creates and starts the core with a proxy
 * listener whose only effect is to release a latch on a successful registration. The registrar
 * thread and the test share the socket, and closing it in the finally block ends the thread.
 */
package com.brasavik.rcs.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasavik.rcs.addressbook.AddressBookEventListener;
import com.brasavik.rcs.core.ims.userprofile.PublicUserIdentities;
import com.brasavik.rcs.provider.CoreTestEnvironment;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.settings.RcsSettingsProvider;
import com.brasavik.rcs.utils.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The core started on settings that name a registrar on loopback registers with it: a REGISTER
 * answered 200 OK makes the core registered
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRegistrationTest {

    /**
     * Registrar on loopback: answers every REGISTER with 200 OK, its Contact granted 600 s
     */
    public static Thread startRegistrar(final DatagramSocket socket) {
        // Each loop iteration handles one datagram. Once the socket is closed, receive throws
        // SocketException and run returns. Any other exception is rethrown and ends only this
        // thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                        // Any other request is ignored and gets no answer.
                        if (!request.startsWith("REGISTER")) {
                            continue;
                        }
                        // The answer copies Via, From, Call-ID and CSeq unchanged so it matches
                        // the REGISTER transaction. Contact gets expires=600 and To gets a tag, as
                        // a final response carries.
                        StringBuilder response = new StringBuilder("SIP/2.0 200 OK\r\n");
                        for (String line : request.split("\r\n")) {
                            if (line.startsWith("Via:") || line.startsWith("From:") || line.startsWith("Call-ID:")
                                    || line.startsWith("CSeq:") || line.startsWith("Contact:")) {
                                response.append(line).append(line.startsWith("Contact:") ? ";expires=600" : "")
                                        .append("\r\n");
                            } else if (line.startsWith("To:")) {
                                response.append(line).append(";tag=registrar\r\n");
                            }
                        }
                        // P-Associated-URI names the registered identity, the same number the test
                        // writes as ImsUsername. Content-Length 0 marks an empty body.
                        response.append("P-Associated-URI: <sip:+4915100000000@ims.test>\r\nContent-Length: 0\r\n\r\n");
                        byte[] data = response.toString().getBytes(StandardCharsets.UTF_8);
                        // Goes back to the address and port the REGISTER came from.
                        socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                    } catch (SocketException e) {
                        return;
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
        thread.start();
        return thread;
    }

    @Test
    public void registerAnsweredOkMakesTheCoreRegistered() throws Exception {
        Application app = CoreTestEnvironment.start(RcsSettings.class, CryptoUtils.class);
        CoreTestEnvironment.provider(RcsSettingsProvider.class, "settings");
        RcsSettings.createInstance(app);
        RcsSettings settings = RcsSettings.getInstance();

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // The registrar socket gets a free ephemeral port on loopback, and the settings below
        // point the outbound proxy at it.
        DatagramSocket registrar = new DatagramSocket(0, loopback);
        int localPort;
        // Binding and closing a probe socket yields a port number that was free a moment ago; it
        // is handed to the core as its SIP listening port.
        try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
            localPort = probe.getLocalPort();
        }
        settings.writeParameter("ImsOutboundProxyAddrForMobile", "127.0.0.1");
        settings.writeParameter("ImsOutboundProxyPortForMobile", String.valueOf(registrar.getLocalPort()));
        settings.writeParameter("SipDefaultProtocolForMobile", "UDP");
        settings.writeParameter("SipListeningPort", String.valueOf(localPort));
        settings.writeParameter("SipTransactionTimeout", "5");
        settings.writeParameter("ImsHomeDomain", "ims.test");
        settings.writeParameter("ImsUsername", new PublicUserIdentities("+4915100000000").getParameterValue());
        settings.writeParameter("ImsPrivateId", "user@ims.test");
        startRegistrar(registrar);

        final CountDownLatch registered = new CountDownLatch(1);
        // The listener is a dynamic proxy over CoreListener, so every callback is accepted; only
        // handleRegistrationSuccessful has an effect.
        CoreListener listener = (CoreListener) Proxy.newProxyInstance(CoreListener.class.getClassLoader(),
                new Class<?>[] {CoreListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("handleRegistrationSuccessful")) {
                        registered.countDown();
                    }
                    // Methods returning a primitive boolean get FALSE, because a proxy handler
                    // that returns null for a primitive return type throws; every other method
                    // gets null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        AddressBookEventListener addressBook = () -> { };
        try {
            // Checked before start, so the later true comes from this registration.
            assertFalse(Core.isImsConnected());
            Core.createCore(listener, addressBook).startCore();
            // Waits up to 20 seconds for the callback; false means no successful registration in
            // that time.
            assertTrue(registered.await(20, TimeUnit.SECONDS));
            assertTrue(Core.isImsConnected());
        } finally {
            // The core is terminated first; closing the socket afterwards makes the registrar's
            // receive throw SocketException, which ends its thread.
            Core.terminateCore();
            registrar.close();
        }
    }
}
