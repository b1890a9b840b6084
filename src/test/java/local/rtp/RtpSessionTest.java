/*
 * Checks RTP sessions end to end over real UDP sockets on 127.0.0.1. Each test takes four free
 * ports and wires two endpoints so that each one's local ports are the other's remote ports.
 * Listeners pass whatever reaches the receiving side to the test thread through a blocking queue
 * or a latch. The test thread then sends, waits at most five seconds, and checks what came.
 * Closing happens in finally blocks, so a failed assertion leaves no port bound.
 */
package local.rtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.brasavik.rcs.core.ims.protocol.rtp.Bandwidth;
import com.brasavik.rcs.core.ims.protocol.rtp.RtpFactory;
import com.brasavik.rcs.core.ims.protocol.rtp.RtpStream;
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.platform.media.audio.AmrWbCodec;

import kotlin.Pair;

import local.rtp.packet.AppPacket;
import local.rtp.packet.CompoundPacket;
import local.rtp.packet.FeedbackMessage;
import local.rtp.packet.ReceptionReport;
import local.rtp.packet.RtpPacket2;
import local.rtp.participant.LocalParticipant;
import local.rtp.participant.RemoteParticipant;
import local.rtp.session.RtcpListener;
import local.rtp.session.RtcpSession;
import local.rtp.session.RtpSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Two RTP sessions on loopback: a media packet and a key-frame request go across and arrive intact, and a
 * stream over a session hears of the RTCP that arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RtpSessionTest {

    /**
     * Binding port 0 lets the system choose an unused port; the socket is closed on return so that
     * a session can bind the same number afterwards.
     */
    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void packetAndFeedbackCrossBetweenSessions() throws Exception {
        int aRtp = freePort(), aRtcp = freePort(), bRtp = freePort(), bRtcp = freePort();
        RtpSession a = new RtpSession("a", 96, 90000, LocalParticipant.Companion.create(aRtp, aRtcp),
                RemoteParticipant.Companion.create("127.0.0.1", bRtp, bRtcp));
        RtpSession b = new RtpSession("b", 96, 90000, LocalParticipant.Companion.create(bRtp, bRtcp),
                RemoteParticipant.Companion.create("127.0.0.1", aRtp, aRtcp));
        // Capacity 4 is ample for the single packet and single message each queue expects; add on
        // a full queue would throw rather than block.
        BlockingQueue<RtpPacket2> data = new ArrayBlockingQueue<>(4);
        BlockingQueue<FeedbackMessage> feedback = new ArrayBlockingQueue<>(4);
        try {
            assertTrue(a.open() && b.open());
            b.setRtpListener((session, participant, packet) -> data.add(packet));
            a.setRtcpListener(new RtcpListener() {
                @Override public void controlPacketReceived(RtcpSession s, CompoundPacket p) { }
                @Override public void appDataReceived(RtcpSession s, AppPacket p) { }
                @Override public void receptionReportReceived(RtcpSession s, ReceptionReport r) { }
                @Override public void feedbackMessageReceived(RtcpSession s, FeedbackMessage m) { feedback.add(m); }
            });

            // No payload type is set on this packet, so the 96 checked below comes from session
            // a's own setting.
            RtpPacket2 sent = new RtpPacket2();
            sent.setData(new byte[] {1, 2, 3, 4, 5});
            sent.setTimestamp(123456L);
            sent.setMarker(true);
            sent.setExtensionData(new byte[] {0x30, 0x02});
            a.sendPacket(sent);

            // poll returns null after five seconds with nothing received, which assertNotNull
            // turns into a failure instead of a hang.
            RtpPacket2 got = data.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, got.getPayload());
            assertEquals(123456L, got.getTimestamp());
            assertEquals(96, got.getPayloadType());
            assertTrue(got.getMarker());
            assertEquals(0x30, got.getExtension()[0]);
            assertEquals(0x02, got.getExtension()[1]);
            assertEquals(1, b.getReceiveStats().getPacketCount());

            // A FeedbackMessage built with no arguments is checked below to arrive as a PLI whose
            // media SSRC is the SSRC of the packet b received.
            assertTrue(b.sendFeedback(new FeedbackMessage()));
            FeedbackMessage pli = feedback.poll(5, TimeUnit.SECONDS);
            assertNotNull(pli);
            assertEquals(FeedbackMessage.Type.PLI, pli.getType());
            assertEquals(got.getSsrc(), pli.getMediaSsrc());
        } finally {
            a.close();
            b.close();
        }
    }

    @Test
    public void streamTellsItsControlListenerOfRtcp() throws Exception {
        int aRtp = freePort(), aRtcp = freePort(), bRtp = freePort(), bRtcp = freePort();
        // The stream takes side a's place: its remote pairs carry b's ports and its local pair a's
        // ports, so RTCP sent by b reaches it.
        RtpStream stream = new RtpStream(new SessionInfo(96, new Pair<>("127.0.0.1", bRtp),
                new Pair<>("127.0.0.1", bRtcp), new Pair<>(aRtp, aRtcp), new AmrWbCodec(),
                new Bandwidth(0, 0, 0), null, -1), "a", new RtpFactory());
        RtpSession b = new RtpSession("b", 96, 16000, LocalParticipant.Companion.create(bRtp, bRtcp),
                RemoteParticipant.Companion.create("127.0.0.1", aRtp, aRtcp));
        CountDownLatch control = new CountDownLatch(1);
        stream.setControlListener(control::countDown);
        try {
            stream.open();
            assertTrue(b.sendFeedback(new FeedbackMessage()));
            // await gives false if the listener has not run within five seconds.
            assertTrue(control.await(5, TimeUnit.SECONDS));
        } finally {
            stream.close();
            b.close();
        }
    }
}
