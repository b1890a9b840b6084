package local.rtp.participant;

import java.net.InetSocketAddress;

import local.rtp.ParticipantInfo;
import local.rtp.RtpParticipant;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): this side of a
 * session, the local RTP and RTCP ports it receives on and the SSRC and CNAME it sends with.
 */
public class LocalParticipant extends RtpParticipant {
    public static final Companion Companion = new Companion();

    private final int rtcpPort;

    public LocalParticipant(ParticipantInfo info, int port, int rtcpPort) {
        super(info, new InetSocketAddress(port), null);
        this.rtcpPort = rtcpPort > 0 ? rtcpPort : port + 1;
    }

    public int getPort() {
        return getLocalAddress().getPort();
    }

    public int getRtcpPort() {
        return rtcpPort;
    }

    /** The source description this participant sends. */
    public ParticipantInfo getSdes() {
        return getInfo();
    }

    public static final class Companion {
        private Companion() {
        }

        public LocalParticipant create(int port, int rtcpPort) {
            RtpParticipant.PortChecker.validatePort(port);
            RtpParticipant.PortChecker.validatePort(rtcpPort);
            return new LocalParticipant(new ParticipantInfo(), port, rtcpPort);
        }
    }
}
