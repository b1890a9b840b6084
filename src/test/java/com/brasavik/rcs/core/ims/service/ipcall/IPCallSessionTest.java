/*
 * Drives an outgoing IP video call through the real SIP stack over UDP on loopback, with the test
 * acting as the remote party on its own socket. The test reads datagrams until the INVITE arrives,
 * checks the offered audio and video ports, then sends back a 200 OK built from the INVITE's
 * dialog headers and a fixed SDP answer that echoes the offered H.264 level. A listener stores the
 * two SessionInfo objects given to handleSessionPrepare, and a latch makes the test thread wait
 * for that callback. The test then checks the payloads, ports, codecs and bandwidth that the
 * session took from the answer.
 */
package com.brasavik.rcs.core.ims.service.ipcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.userprofile.PublicUserIdentities;
import com.brasavik.rcs.core.ims.userprofile.UserProfile;
import com.brasavik.rcs.platform.media.audio.AmrWbCodec;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.platform.media.video.H264Profile;
import com.brasavik.rcs.provider.CoreTestEnvironment;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.settings.RcsSettingsProvider;
import com.brasavik.rcs.utils.CryptoUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IPCallSessionTest {
    /**
     * SDP answer template with audio on port 7000, payload 104, and video on port 7002, payload
     * 99, each with its own b=AS line; the single %s takes the profile-level-id, so the answered
     * H.264 level always matches what the offer carried.
     */
    private static final String ANSWER = "v=0\r\n"
            + "o=- 3900000000 3900000000 IN IP4 127.0.0.1\r\n"
            + "s=-\r\n"
            + "c=IN IP4 127.0.0.1\r\n"
            + "t=0 0\r\n"
            + "m=audio 7000 RTP/AVP 104\r\n"
            + "b=AS:41\r\n"
            + "a=rtpmap:104 AMR-WB/16000\r\n"
            + "a=fmtp:104 max-red=0\r\n"
            + "a=sendrecv\r\n"
            + "m=video 7002 RTP/AVP 99\r\n"
            + "b=AS:100\r\n"
            + "a=rtpmap:99 H264/90000\r\n"
            + "a=fmtp:99 profile-level-id=%s;packetization-mode=1\r\n"
            + "a=rtcp-fb:99 nack pli\r\n"
            + "a=sendrecv\r\n";

    /**
     * The 200 OK of a remote party to an INVITE, with the SDP answer
     */
    private static String ok(String invite, int port, String levelId) {
        // Only some of the INVITE's lines are copied into the response, and the SDP body is
        // replaced by the answer.
        StringBuilder resp = new StringBuilder("SIP/2.0 200 OK\r\n");
        for (String line : invite.split("\r\n")) {
            // The header name is the text before the first colon, trimmed and lower-cased, so full
            // and compact forms (v, f, i, t) both match; lines without a colon get an empty name
            // and SDP lines such as a=rtpmap:… give names that match nothing, so both are dropped.
            String name = line.contains(":") ? line.substring(0, line.indexOf(':')).trim().toLowerCase() : "";
            // Via, From, Call-ID and CSeq are copied unchanged so the response matches the
            // INVITE's transaction and dialog.
            if (name.equals("via") || name.equals("v") || name.equals("from") || name.equals("f")
                    || name.equals("call-id") || name.equals("i") || name.equals("cseq")) {
                resp.append(line).append("\r\n");
            } else if (name.equals("to") || name.equals("t")) {
                // The To line gets a remote tag appended, which a 2xx response to an INVITE
                // carries to set up the dialog.
                resp.append(line).append(";tag=remote1\r\n");
            }
        }
        String answer = String.format(ANSWER, levelId);
        // Content-Length must count UTF-8 bytes rather than chars; the answer is plain ASCII, so
        // both counts agree here.
        byte[] sdp = answer.getBytes(StandardCharsets.UTF_8);
        // Contact points at the test socket's port, so requests within the dialog, such as the
        // ACK, are addressed back to the test.
        return resp.append("Contact: <sip:+33612345678@127.0.0.1:").append(port).append(">\r\n")
                .append("Content-Type: application/sdp\r\n")
                .append("Content-Length: ").append(sdp.length).append("\r\n\r\n")
                .append(answer).toString();
    }

    @Test
    public void videoCallNegotiatesItsStreamsFromTheAnswer() throws Exception {
        // Resets the RcsSettings and CryptoUtils singletons and registers the settings provider
        // before RcsSettings is created on it.
        Application app = CoreTestEnvironment.start(RcsSettings.class, CryptoUtils.class);
        CoreTestEnvironment.provider(RcsSettingsProvider.class, "settings");
        RcsSettings.createInstance(app);
        ImsModule.IMS_USER_PROFILE = new UserProfile(new PublicUserIdentities("sip:+33600000001@ims.test"),
                "ims.test", "+33600000001@ims.test", "secret", "ims.test", null, null, null, null);

        // The remote party's socket; its 10 s timeout makes receive throw instead of blocking
        // forever if no INVITE is sent.
        DatagramSocket remote = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        remote.setSoTimeout(10000);
        ImsModule module = new ImsModule(null);
        int localPort;
        // A free port is found by binding a probe socket and closing it, then passed to the stack
        // as its own port.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            localPort = probe.getLocalPort();
        }
        // Both addresses are loopback, and the remote socket's port and the probed port go in as
        // the third and fourth arguments, so the stack's requests reach the test socket.
        module.getSipManager().initStack("127.0.0.1", "127.0.0.1", remote.getLocalPort(), localPort, "UDP");
        IPCallService service = module.getIPCallService();
        service.start();

        final AtomicReference<SessionInfo> audio = new AtomicReference<>();
        final AtomicReference<SessionInfo> video = new AtomicReference<>();
        final CountDownLatch prepared = new CountDownLatch(1);
        // Local RTP/RTCP pairs are 40000/40001 for audio and 40002/40003 for video; the INVITE
        // checks below expect the RTP ports on the m-lines.
        IPCallStreamingSession session = service.initiateIPVideoCallSession("+33612345678",
                new Ports(40000, 40001), new Ports(40002, 40003));
        // The listener is attached before the test sends the answer that leads to the prepare
        // callback.
        session.addListener(new ListenerAdapter() {
            @Override
            public void handleSessionPrepare(SessionInfo audioInfo, SessionInfo videoInfo) {
                audio.set(audioInfo);
                video.set(videoInfo);
                prepared.countDown();
            }
        });

        // The INVITE offers the own codecs; the remote answers
        DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
        String invite;
        // Loops because other datagrams may arrive first; only a payload starting with INVITE ends
        // the loop, and that packet's address becomes the reply target.
        do {
            remote.receive(packet);
            invite = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        } while (!invite.startsWith("INVITE"));
        assertTrue(invite.contains("m=audio 40000 RTP/AVP"));
        assertTrue(invite.contains("m=video 40002 RTP/AVP"));
        // The remote takes the offered video level, under its own payload type
        Matcher offeredLevel = Pattern.compile("profile-level-id=(\\w+)").matcher(invite);
        assertTrue(offeredLevel.find());
        byte[] answer = ok(invite, remote.getLocalPort(), offeredLevel.group(1)).getBytes(StandardCharsets.UTF_8);
        remote.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));

        // Waits up to 10 s for the callback; the AtomicReferences carry the listener thread's
        // values over to the test thread.
        assertTrue(prepared.await(10, TimeUnit.SECONDS));
        SessionInfo audioInfo = audio.get();
        assertEquals(104, audioInfo.getPayload());
        assertEquals("127.0.0.1", audioInfo.getRemote().getFirst());
        assertEquals(Integer.valueOf(7000), audioInfo.getRemote().getSecond());
        // The remote RTCP port is one above the answered RTP port, 7000 giving 7001, because the
        // answer has no a=rtcp line.
        assertEquals(Integer.valueOf(7001), audioInfo.getRemoteRtcp().getSecond());
        assertEquals(Integer.valueOf(40000), audioInfo.getLocal().getFirst());
        assertTrue(audioInfo.getCodec() instanceof AmrWbCodec);
        SessionInfo videoInfo = video.get();
        assertNotNull(videoInfo);
        assertEquals(99, videoInfo.getPayload());
        assertEquals(Integer.valueOf(7002), videoInfo.getRemote().getSecond());
        assertEquals(Integer.valueOf(40002), videoInfo.getLocal().getFirst());
        // The negotiated profile equals the profile parsed from the offered level, because ok()
        // put that same level into the answer.
        assertEquals(H264Profile.parse(offeredLevel.group(1)), ((H264Codec) videoInfo.getCodec()).getProfile());
        // 100 comes from the video section's b=AS:100, not from the audio section's 41.
        assertEquals(100, videoInfo.getBandwidth().getAsValue());

        // The stack is closed before the remote socket, releasing its UDP port.
        module.getSipManager().closeStack();
        remote.close();
    }

    /**
     * Fixed local RTP and RTCP ports for one media stream, given to the service as its offer
     * settings.
     */
    private static final class Ports implements IIPCallOfferSettings {
        private final int rtp;
        private final int rtcp;

        Ports(int rtp, int rtcp) {
            this.rtp = rtp;
            this.rtcp = rtcp;
        }

        @Override
        public int getLocalRtpPort() {
            return rtp;
        }

        @Override
        public int getLocalRtcpPort() {
            return rtcp;
        }
    }

    /**
     * Listener of the events the test doesn't wait for
     */
    private abstract static class ListenerAdapter implements IPCallStreamingSessionListener {
        /**
         * The empty bodies let the anonymous listener override only handleSessionPrepare, which
         * this abstract class leaves unimplemented.
         */
        public void handleSessionStarted() { }
        public void handleSessionAborted(int reason) { }
        public void handleSessionTerminatedByRemote() { }
        public void handleRinging() { }
        public void handleSessionEarlyMedia(SessionInfo sessionInfo) { }
        public void handleSessionCanceledByRemote() { }
        public void handleCallError(IPCallError error) { }
        public void handleAddVideo(String remoteSdp, int width, int height) { }
        public void handleAddVideoAborted(int reason) { }
        public void handleAddVideoSessionPrepare(SessionInfo sessionInfo) { }
        public void handleOwnVideoAddedAccepted() { }
        public void handleVideoAddedByRemote() { }
        public void handleRemoveVideo() { }
        public void handleRemoveVideoAborted(int reason) { }
        public void handleRemoveVideoAccepted() { }
        public void handleCallHold() { }
        public void handleCallHoldAborted(int reason) { }
        public void handleCallHoldAccepted() { }
        public void handleCallResume() { }
        public void handleCallResumeAborted(int reason) { }
        public void handleCallResumeAccepted() { }
        public void handleVideoResized(int width, int height) { }
    }
}
