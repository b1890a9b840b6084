package local.rtp.packet;

import java.nio.ByteBuffer;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): one report block
 * of a sender or receiver report (RFC 3550 section 6.4.1).
 */
public class ReceptionReport {
    long ssrc;
    int fractionLost;
    int cumulativeLost;
    long extendedHighestSequence;
    long jitter;
    long lastSenderReport;
    long delaySinceLastSenderReport;

    public ReceptionReport() {
    }

    public ReceptionReport(long ssrc, int fractionLost, int cumulativeLost, long extendedHighestSequence,
            long jitter, long lastSenderReport, long delaySinceLastSenderReport) {
        this.ssrc = ssrc;
        this.fractionLost = fractionLost;
        this.cumulativeLost = cumulativeLost;
        this.extendedHighestSequence = extendedHighestSequence;
        this.jitter = jitter;
        this.lastSenderReport = lastSenderReport;
        this.delaySinceLastSenderReport = delaySinceLastSenderReport;
    }

    public long getSsrc() {
        return ssrc;
    }

    /** Packets lost since the last report, in 1/256 units. */
    public int getFractionLost() {
        return fractionLost;
    }

    public int getCumulativeLost() {
        return cumulativeLost;
    }

    public long getExtendedHighestSequence() {
        return extendedHighestSequence;
    }

    public long getJitter() {
        return jitter;
    }

    void write(ByteBuffer out) {
        out.putInt((int) ssrc);
        out.putInt(((fractionLost & 0xFF) << 24) | (cumulativeLost & 0xFFFFFF));
        out.putInt((int) extendedHighestSequence);
        out.putInt((int) jitter);
        out.putInt((int) lastSenderReport);
        out.putInt((int) delaySinceLastSenderReport);
    }

    static ReceptionReport read(ByteBuffer in) {
        ReceptionReport r = new ReceptionReport();
        r.ssrc = in.getInt() & 0xFFFFFFFFL;
        int lost = in.getInt();
        r.fractionLost = (lost >>> 24) & 0xFF;
        r.cumulativeLost = (lost << 8) >> 8;
        r.extendedHighestSequence = in.getInt() & 0xFFFFFFFFL;
        r.jitter = in.getInt() & 0xFFFFFFFFL;
        r.lastSenderReport = in.getInt() & 0xFFFFFFFFL;
        r.delaySinceLastSenderReport = in.getInt() & 0xFFFFFFFFL;
        return r;
    }

    @Override
    public String toString() {
        return "ReceptionReport{ssrc=" + ssrc + ", fractionLost=" + fractionLost + ", lost=" + cumulativeLost
                + ", jitter=" + jitter + "}";
    }
}
