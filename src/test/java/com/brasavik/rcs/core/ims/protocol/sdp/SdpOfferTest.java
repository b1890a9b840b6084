/*
 * Composes an SDP offer with AMR-WB audio and H.264 video and parses it back with RtpSdpParser. It
 * compares connections, codecs, bandwidths and RTCP feedback. Two more tests parse handwritten
 * answers: one has an a=rtcp line giving only a port and video declined with port 0, the other has
 * H.264 without fmtp. The parser's video media also yields the RTP session info, with payload,
 * remote address and port, and codec.
 */
package com.brasavik.rcs.core.ims.protocol.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.FmtpH264;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb;
import com.brasavik.rcs.platform.media.audio.AmrWbCodec;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.platform.media.video.H264Factory;
import com.brasavik.rcs.platform.media.video.H264Profile;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdpOfferTest {

    @Test
    public void offerIsComposedAndParsedBack() {
        AmrWbCodec amrWb = new AmrWbCodec();
        // The AMR-WB codec gets octet-align mode 1, CRC and the mode set 0, 1 and 2, and the
        // parsed codec list must equal it with these values.
        amrWb.setOctetAlignMode(1);
        amrWb.setCrc(true);
        amrWb.setModeSet(new HashSet<>(Arrays.asList(0, 1, 2)));
        H264Codec h264 = H264Factory.createProfile(H264Profile.Level13);
        // Connection takes the RTP address and port, then the RTCP address and port.
        AudioOffer audio = SdpFactory.createAudioOffer(new Connection("10.0.0.1", 5000, "10.0.0.1", 5001), amrWb);
        VideoOffer video = SdpFactory.createVideoOffer(new Connection("10.0.0.1", 5002, "10.0.0.1", 5003), h264);

        String sdp = new RtpSdpComposer().compose(new SdpOffer("10.0.0.1", audio, video));

        RtpSdpParser parser = new RtpSdpParser(sdp.getBytes());
        parser.parse();
        AudioOffer parsedAudio = parser.getAudioMedia();
        assertEquals(audio.getConnection(), parsedAudio.getConnection());
        assertEquals(audio.getCodecs(), parsedAudio.getCodecs());
        assertEquals(43, parsedAudio.getBandwidthAs());
        assertEquals(audio.getBandwidthRr(), parsedAudio.getBandwidthRr());

        VideoOffer parsedVideo = parser.getVideoMedia();
        assertEquals(video.getConnection(), parsedVideo.getConnection());
        assertEquals(9, parsedVideo.getVideoOrientationId());
        assertEquals(1056, parsedVideo.getBandwidthAs());
        VideoFormat format = parsedVideo.getFormats().get(0);
        assertEquals("H264", format.getEncoding());
        assertEquals(90000, format.getClockRate());
        assertEquals(H264Profile.Level13.getLevelId(), ((FmtpH264) format.getFmtp()).getLevelId());
        assertEquals(RtcpFb.Type.Nack, format.getRtcpFbs().get(0).getType());
        assertEquals(RtcpFb.Param.Pli, format.getRtcpFbs().get(0).getParam());

        SessionInfo info = parsedVideo.extractRtpSessionInfo();
        assertEquals(h264.getPayload(), info.getPayload());
        // The remote pair is the RTP address and port of the video connection, 5002, not the RTCP
        // port 5003.
        assertEquals("10.0.0.1", info.getRemote().getFirst());
        assertEquals(Integer.valueOf(5002), info.getRemote().getSecond());
        assertEquals(H264Profile.Level13, ((H264Codec) info.getCodec()).getProfile());
        assertTrue(sdp.startsWith("v=0"));
    }

    @Test
    public void answerWithPortOnlyRtcpAndDeclinedVideoIsParsed() {
        // a=rtcp gives only port 6001, so the RTCP address is taken from the c= line; video port 0
        // declines that stream.
        String sdp = "v=0\r\no=- 1 1 IN IP4 10.0.0.2\r\ns=-\r\nc=IN IP4 10.0.0.2\r\nt=0 0\r\n"
                + "m=audio 6000 RTP/AVP 96\r\na=rtpmap:96 AMR-WB/16000\r\na=rtcp:6001\r\n"
                + "m=video 0 RTP/AVP 99\r\n";

        RtpSdpParser parser = new RtpSdpParser(sdp.getBytes());
        parser.parse();
        assertEquals(new Connection("10.0.0.2", 6000, "10.0.0.2", 6001), parser.getAudioMedia().getConnection());
        assertEquals(0, parser.getVideoMedia().getConnection().getPort());
    }

    @Test
    public void videoWithoutFmtpGivesLevelOneStream() {
        // Without an fmtp line the H.264 codec falls back to Level1, and payload type 99 comes
        // from the m= line.
        String sdp = "v=0\r\no=- 1 1 IN IP4 10.0.0.2\r\ns=-\r\nc=IN IP4 10.0.0.2\r\nt=0 0\r\n"
                + "m=video 6002 RTP/AVP 99\r\na=rtpmap:99 H264/90000\r\n";

        RtpSdpParser parser = new RtpSdpParser(sdp.getBytes());
        parser.parse();
        SessionInfo info = parser.getVideoMedia().extractRtpSessionInfo();
        assertEquals(99, info.getPayload());
        assertEquals(H264Profile.Level1, ((H264Codec) info.getCodec()).getProfile());
    }
}
