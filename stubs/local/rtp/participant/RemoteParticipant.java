package local.rtp.participant;

import java.net.InetSocketAddress;

import local.rtp.ParticipantInfo;
import local.rtp.RtpParticipant;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): the other side of
 * a session, where RTP and RTCP are sent; its SSRC is learnt from what it sends.
 */
public class RemoteParticipant extends RtpParticipant {
    public static final Companion Companion = new Companion();

    private final InetSocketAddress rtcpAddress;

    public RemoteParticipant(ParticipantInfo info, String host, int port, int rtcpPort) {
        super(info, null, new InetSocketAddress(host, port));
        this.rtcpAddress = new InetSocketAddress(host, rtcpPort > 0 ? rtcpPort : port + 1);
    }

    public InetSocketAddress getRtcpAddress() {
        return rtcpAddress;
    }

    public static final class Companion {
        private Companion() {
        }

        public RemoteParticipant create(String host, int port, int rtcpPort) {
            RtpParticipant.PortChecker.validatePort(port);
            RtpParticipant.PortChecker.validatePort(rtcpPort);
            return new RemoteParticipant(new ParticipantInfo(0), host, port, rtcpPort);
        }
    }
}
