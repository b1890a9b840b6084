package local.rtp.session;

import local.rtp.ParticipantInfo;
import local.rtp.packet.RtpPacket2;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): receives the RTP
 * data packets of a session.
 */
public interface RtpListener {
    void dataPacketReceived(RtcpSession session, ParticipantInfo participant, RtpPacket2 packet);
}
