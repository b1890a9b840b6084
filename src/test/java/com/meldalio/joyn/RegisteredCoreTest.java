/*
 * Starts the app on the test application, points the core at a UDP registrar on a loopback port,
 * and waits until the core is registered before each test. Of the two tests, one waits until the
 * core's thread has run all its queued work and then checks that the core is still connected. The
 * other sends a SIP MESSAGE with a CPIM body to the core's listening port, expects a 200 reply,
 * then finds the text in the messaging history and in a notification. The settings singleton is
 * shared across the process, so stopCore puts provisioning and service activation back and ends
 * the core.
 */
package com.meldalio.joyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.CoreRegistrationTest;
import com.brasavik.rcs.core.ims.userprofile.PublicUserIdentities;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.rcslib.core.CoreDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The core that the app starts on the operator's settings, which name a registrar on loopback: it stays registered
 * once its state events have been handled, and takes a standalone message from another client into the history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class RegisteredCoreTest {

    /**
     * Bound to a free loopback port and given to startRegistrar; its port becomes the outbound
     * proxy port, and stopCore closes it after the core ends.
     */
    private DatagramSocket registrar;

    /**
     * Free port found by binding a probe socket to port 0 and closing it; the core is told to
     * listen on it, and the pager test sends its MESSAGE there.
     */
    private int sipPort;

    /**
     * The core starts on parameters written to RcsSettings, not on provisioning, so every
     * parameter must be in place before startServicesSilently is called.
     */
    @Before
    public void coreStartedOnTheOperatorsSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app starts its features in the background
        for (int i = 0; i < 50 && !RcsApplication.getInstance().isCoreRunning(); i++) {
            Thread.sleep(100);
        }
        // The SIM's subscriber id and country are set on the telephony shadow before the core is
        // started below.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSubscriberId("262011234567890");
        shadowOf(telephony).setSimCountryIso("de");

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick a free port, so parallel runs do not collide on a fixed one.
        registrar = new DatagramSocket(0, loopback);
        CoreRegistrationTest.startRegistrar(registrar);
        // Try-with-resources closes the probe right away, which frees the port for the core to
        // bind as its SIP listening port.
        try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
            sipPort = probe.getLocalPort();
        }
        RcsSettings settings = RcsSettings.getInstance();
        // With "0" the core uses the parameters below instead of asking a server for its
        // configuration; stopCore writes "1" back.
        settings.writeParameter("Autoconfig", "0");
        settings.writeParameter("ImsOutboundProxyAddrForMobile", "127.0.0.1");
        // REGISTER therefore goes over UDP (next parameter) to the registrar socket opened above.
        settings.writeParameter("ImsOutboundProxyPortForMobile", String.valueOf(registrar.getLocalPort()));
        settings.writeParameter("SipDefaultProtocolForMobile", "UDP");
        settings.writeParameter("SipListeningPort", String.valueOf(sipPort));
        settings.writeParameter("ImsHomeDomain", "ims.test");
        // The public identity is built from the same number that the pager test puts in its
        // Request-URI and To header.
        settings.writeParameter("ImsUsername", new PublicUserIdentities("+4915100000000").getParameterValue());
        settings.writeParameter("ImsPrivateId", "user@ims.test");
        settings.setServiceActivationState(true);
        // The loop below polls up to 200 times at 100 ms, about 20 s, for both the connection and
        // started IMS services.
        CoreDispatcher.startServicesSilently();
        // Registered, with the services that take requests started
        for (int i = 0; i < 200 && !(Core.isImsConnected()
                && Core.getInstance().getImsModule().getImsConnectionManager().isImsServicesStarted()); i++) {
            Thread.sleep(100);
        }
        assertTrue(Core.isImsConnected());
    }

    @After
    public void stopCore() {
        // The settings are the process's: the next tests find the provisioning by HTTPS and the service off
        RcsSettings.getInstance().writeParameter("Autoconfig", "1");
        RcsSettings.getInstance().setServiceActivationState(false);
        Core.terminateCore();
        registrar.close();
    }

    @Test
    public void coreStaysRegisteredOnceItsStateEventsAreHandled() throws Exception {
        // The core's thread has handled what the state events asked for
        CountDownLatch handled = new CountDownLatch(1);
        // A Handler runs posted work in order, so countDown runs only after everything queued
        // earlier on the core's thread; the wait is capped at 10 s.
        CoreDispatcher.getCoreHandler().post(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));

        assertTrue(Core.isImsConnected());
    }

    @Test
    public void pagerModeMessageIsStoredAsReceived() throws Exception {
        // The CPIM headers, a blank line, the MIME headers, a blank line, then the text; it is all
        // ASCII, so cpim.length() equals its UTF-8 byte count for Content-Length.
        String cpim = "From: <sip:+4915112345678@ims.test>\r\nTo: <sip:+4915100000000@ims.test>\r\n"
                + "NS: imdn <urn:ietf:params:imdn>\r\nimdn.Message-ID: pager1\r\n\r\n"
                + "Content-Type: text/plain;charset=UTF-8\r\n\r\nHello by pager";
        // This is a format string: the Via %d becomes the client's port at format time so the
        // reply comes back to that socket, and the doubled %% in Accept-Contact come out as single
        // % (giving %3A).
        String message = "MESSAGE sip:+4915100000000@127.0.0.1:" + sipPort + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP 127.0.0.1:%d;branch=z9hG4bKpager1\r\nMax-Forwards: 70\r\n"
                + "From: <sip:+4915112345678@ims.test>;tag=pager1\r\nTo: <sip:+4915100000000@ims.test>\r\n"
                + "Call-ID: pager1@127.0.0.1\r\nCSeq: 1 MESSAGE\r\nP-Asserted-Identity: <tel:+4915112345678>\r\n"
                + "Accept-Contact: *;+g.3gpp.icsi-ref=\"urn%%3Aurn-7%%3A3gpp-service.ims.icsi.oma.cpm.msg\"\r\n"
                + "Content-Type: message/cpim\r\nContent-Length: " + cpim.length() + "\r\n\r\n" + cpim;
        String response;
        try (DatagramSocket client = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Without a timeout, a missing reply would block receive forever; with it, a
            // SocketTimeoutException fails the test after 10 s.
            client.setSoTimeout(10000);
            byte[] data = String.format(message, client.getLocalPort()).getBytes(StandardCharsets.UTF_8);
            client.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), sipPort));
            // A reply longer than 8192 bytes would be cut to the buffer's size.
            DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
            client.receive(packet);
            response = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        }
        // The whole reply is the failure message, so a non-200 status line is shown.
        assertTrue(response, response.startsWith("SIP/2.0 200"));

        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(RichMessagingData.CONTENT_URI,
                new String[] {"type", "status", "contact", "chat_id"}, "_data = ?", new String[] {"Hello by pager"}, null);
        assertTrue(row.moveToFirst());
        assertEquals(0, row.getInt(0)); // a one-to-one chat message in
        assertEquals(5, row.getInt(1)); // received
        // For a one-to-one chat, both the contact and the chat id are the sender's number.
        assertEquals("+4915112345678", row.getString(2));
        assertEquals("+4915112345678", row.getString(3));
        row.close();
        // and announced as the chat messages are
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Polls up to 50 times at 100 ms; each turn runs the main looper so the notification work
        // posted there can run.
        for (int i = 0; i < 50 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hello by pager", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The stores are the process's: no unread message is left for the next tests
        RuntimeEnvironment.getApplication().getContentResolver().delete(RichMessagingData.CONTENT_URI,
                "message_id = ?", new String[] {"pager1"});
    }
}
