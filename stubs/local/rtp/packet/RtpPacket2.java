package local.rtp.packet;

import java.nio.ByteBuffer;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): one RTP data
 * packet (RFC 3550 section 5.1) with an optional header extension in the one-byte form (RFC 8285,
 * profile 0xBEDE), encoded and decoded here.
 */
public class RtpPacket2 {
    private static final int EXTENSION_PROFILE = 0xBEDE;

    private boolean marker;
    private int payloadType = -1;
    private int sequenceNumber;
    private long timestamp;
    private long ssrc;
    private byte[] extensionData;
    private byte[] data = new byte[0];
    private long arrivalTime;

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getDataAsArray() {
        return data;
    }

    public byte[] getPayload() {
        return data;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public boolean getMarker() {
        return marker;
    }

    /** -1 leaves the session's payload type in place. */
    public void setPayloadType(int payloadType) {
        this.payloadType = payloadType;
    }

    public int getPayloadType() {
        return payloadType;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber & 0xFFFF;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp & 0xFFFFFFFFL;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSsrc(long ssrc) {
        this.ssrc = ssrc & 0xFFFFFFFFL;
    }

    public long getSsrc() {
        return ssrc;
    }

    /** The extension elements, without the profile and length word. */
    public void setExtensionData(byte[] extensionData) {
        this.extensionData = extensionData;
    }

    public byte[] getExtensionData() {
        return extensionData;
    }

    public byte[] getExtension() {
        return extensionData;
    }

    /** When the packet arrived, in milliseconds since 1970; 0 for a packet made here. */
    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public byte[] encode() {
        int extWords = extensionData == null ? 0 : (extensionData.length + 3) / 4;
        int extLength = extensionData == null ? 0 : 4 + extWords * 4;
        ByteBuffer out = ByteBuffer.allocate(12 + extLength + data.length);
        out.put((byte) (0x80 | (extensionData != null ? 0x10 : 0)));
        out.put((byte) ((marker ? 0x80 : 0) | (payloadType & 0x7F)));
        out.putShort((short) sequenceNumber);
        out.putInt((int) timestamp);
        out.putInt((int) ssrc);
        if (extensionData != null) {
            out.putShort((short) EXTENSION_PROFILE);
            out.putShort((short) extWords);
            out.put(extensionData);
            out.position(out.position() + extWords * 4 - extensionData.length);
        }
        out.put(data);
        return out.array();
    }

    /** Returns null for anything that is not an RTP version 2 packet. */
    public static RtpPacket2 decode(byte[] buf, int length) {
        if (length < 12 || (buf[0] & 0xC0) != 0x80) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(buf, 0, length);
        int first = in.get() & 0xFF;
        int second = in.get() & 0xFF;
        RtpPacket2 packet = new RtpPacket2();
        packet.marker = (second & 0x80) != 0;
        packet.payloadType = second & 0x7F;
        packet.sequenceNumber = in.getShort() & 0xFFFF;
        packet.timestamp = in.getInt() & 0xFFFFFFFFL;
        packet.ssrc = in.getInt() & 0xFFFFFFFFL;
        int csrcCount = first & 0x0F;
        if (in.remaining() < csrcCount * 4) {
            return null;
        }
        in.position(in.position() + csrcCount * 4);
        if ((first & 0x10) != 0) {
            if (in.remaining() < 4) {
                return null;
            }
            in.getShort(); // profile
            int words = in.getShort() & 0xFFFF;
            if (in.remaining() < words * 4) {
                return null;
            }
            packet.extensionData = new byte[words * 4];
            in.get(packet.extensionData);
        }
        int padding = (first & 0x20) != 0 ? buf[length - 1] & 0xFF : 0;
        int payloadLength = in.remaining() - padding;
        if (payloadLength < 0) {
            return null;
        }
        packet.data = new byte[payloadLength];
        in.get(packet.data);
        return packet;
    }

    @Override
    public String toString() {
        return "RtpPacket2{pt=" + payloadType + ", seq=" + sequenceNumber + ", ts=" + timestamp
                + ", marker=" + marker + ", ssrc=" + ssrc + ", size=" + data.length + "}";
    }
}
