package local.rtp.packet;

import java.nio.ByteBuffer;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): one RTCP packet of
 * a compound packet (RFC 3550 section 6), with the common header written and read here.
 */
public abstract class RtcpPacket {
    public static final int SR = 200;
    public static final int RR = 201;
    public static final int SDES = 202;
    public static final int BYE = 203;
    public static final int APP = 204;
    public static final int PSFB = 206;

    protected long senderSsrc;

    public long getSenderSsrc() {
        return senderSsrc;
    }

    public void setSenderSsrc(long ssrc) {
        this.senderSsrc = ssrc & 0xFFFFFFFFL;
    }

    abstract int packetType();

    /** The 5-bit field after the version: report count, subtype or feedback format. */
    abstract int countField();

    /** The body after the common header, a multiple of four bytes long. */
    abstract byte[] body();

    final byte[] encode() {
        byte[] body = body();
        ByteBuffer out = ByteBuffer.allocate(4 + body.length);
        out.put((byte) (0x80 | (countField() & 0x1F)));
        out.put((byte) packetType());
        out.putShort((short) (body.length / 4));
        out.put(body);
        return out.array();
    }

    static ByteBuffer allocate(int length) {
        return ByteBuffer.allocate((length + 3) / 4 * 4);
    }
}
