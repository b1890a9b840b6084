package local.rtp.packet;

import java.nio.ByteBuffer;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): an RTCP sender
 * report (RFC 3550 section 6.4.1): the sender's NTP and RTP clocks and counts, then report blocks.
 */
public class SenderReport extends ReceiverReport {
    private long ntpTimestamp;
    private long rtpTimestamp;
    private long senderPacketCount;
    private long senderOctetCount;

    public SenderReport() {
    }

    public SenderReport(long ntpTimestamp, long rtpTimestamp, long senderPacketCount, long senderOctetCount) {
        this.ntpTimestamp = ntpTimestamp;
        this.rtpTimestamp = rtpTimestamp;
        this.senderPacketCount = senderPacketCount;
        this.senderOctetCount = senderOctetCount;
    }

    public long getNtpTimestamp() {
        return ntpTimestamp;
    }

    public long getRtpTimestamp() {
        return rtpTimestamp;
    }

    public long getSenderPacketCount() {
        return senderPacketCount;
    }

    public long getSenderOctetCount() {
        return senderOctetCount;
    }

    @Override
    int packetType() {
        return SR;
    }

    @Override
    int senderInfoLength() {
        return 20;
    }

    @Override
    void writeSenderInfo(ByteBuffer out) {
        out.putLong(ntpTimestamp);
        out.putInt((int) rtpTimestamp);
        out.putInt((int) senderPacketCount);
        out.putInt((int) senderOctetCount);
    }

    void readSenderInfo(ByteBuffer in) {
        ntpTimestamp = in.getLong();
        rtpTimestamp = in.getInt() & 0xFFFFFFFFL;
        senderPacketCount = in.getInt() & 0xFFFFFFFFL;
        senderOctetCount = in.getInt() & 0xFFFFFFFFL;
    }
}
