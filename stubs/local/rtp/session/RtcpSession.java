package local.rtp.session;

import local.efflux.session.Session;
import local.rtp.packet.RtpPacket2;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): a session as its
 * listeners and senders see it: its id, and sending one RTP packet.
 */
public interface RtcpSession extends Session {
    @Override
    String getId();

    boolean send(RtpPacket2 packet);
}
