package local.rtp.session;

import local.rtp.packet.AppPacket;
import local.rtp.packet.CompoundPacket;
import local.rtp.packet.FeedbackMessage;
import local.rtp.packet.ReceptionReport;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): receives the RTCP
 * side of a session: each compound packet, then the report blocks, application packets and
 * feedback messages in it.
 */
public interface RtcpListener {
    void controlPacketReceived(RtcpSession session, CompoundPacket packet);

    void appDataReceived(RtcpSession session, AppPacket packet);

    void receptionReportReceived(RtcpSession session, ReceptionReport report);

    void feedbackMessageReceived(RtcpSession session, FeedbackMessage message);
}
