package local.rtp.packet;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): an RTCP receiver
 * report (RFC 3550 section 6.4.2); the sender report adds its sender info to it.
 */
public class ReceiverReport extends RtcpPacket {
    protected final List<ReceptionReport> receptionReports = new ArrayList<>();

    public List<ReceptionReport> getReceptionReports() {
        return receptionReports;
    }

    public void addReceptionReport(ReceptionReport report) {
        receptionReports.add(report);
    }

    @Override
    int packetType() {
        return RR;
    }

    @Override
    int countField() {
        return receptionReports.size();
    }

    @Override
    byte[] body() {
        ByteBuffer out = allocate(4 + senderInfoLength() + 24 * receptionReports.size());
        out.putInt((int) senderSsrc);
        writeSenderInfo(out);
        for (ReceptionReport report : receptionReports) {
            report.write(out);
        }
        return out.array();
    }

    int senderInfoLength() {
        return 0;
    }

    void writeSenderInfo(ByteBuffer out) {
    }

    void readBlocks(ByteBuffer in, int count) {
        for (int i = 0; i < count && in.remaining() >= 24; i++) {
            receptionReports.add(ReceptionReport.read(in));
        }
    }
}
