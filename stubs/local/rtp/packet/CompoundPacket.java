package local.rtp.packet;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): the RTCP packets
 * of one datagram (RFC 3550 section 6.1), encoded and decoded here. Packet types this stack does not
 * use (BYE and others) are skipped when reading.
 */
public class CompoundPacket {
    private final List<RtcpPacket> packets;

    public CompoundPacket(List<RtcpPacket> packets) {
        this.packets = packets;
    }

    public List<RtcpPacket> getPackets() {
        return Collections.unmodifiableList(packets);
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (RtcpPacket packet : packets) {
            byte[] b = packet.encode();
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** Returns null when the datagram is not a valid RTCP compound packet. */
    public static CompoundPacket decode(byte[] buf, int length) {
        List<RtcpPacket> packets = new ArrayList<>();
        int offset = 0;
        while (offset + 4 <= length) {
            if ((buf[offset] & 0xC0) != 0x80) {
                return null;
            }
            int count = buf[offset] & 0x1F;
            int type = buf[offset + 1] & 0xFF;
            int bodyLength = (((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF)) * 4;
            if (offset + 4 + bodyLength > length) {
                return null;
            }
            ByteBuffer in = ByteBuffer.wrap(buf, offset + 4, bodyLength).slice();
            RtcpPacket packet = null;
            if ((type == RtcpPacket.SR && bodyLength >= 24) || (type == RtcpPacket.RR && bodyLength >= 4)) {
                ReceiverReport report = type == RtcpPacket.SR ? new SenderReport() : new ReceiverReport();
                report.senderSsrc = in.getInt() & 0xFFFFFFFFL;
                if (report instanceof SenderReport) {
                    ((SenderReport) report).readSenderInfo(in);
                }
                report.readBlocks(in, count);
                packet = report;
            } else if (type == RtcpPacket.APP && bodyLength >= 8) {
                packet = AppPacket.read(count, in);
            } else if (type == RtcpPacket.PSFB && bodyLength >= 8) {
                packet = FeedbackMessage.read(count, in);
            }
            if (packet != null) {
                packets.add(packet);
            }
            offset += 4 + bodyLength;
        }
        return packets.isEmpty() && offset == 0 ? null : new CompoundPacket(packets);
    }
}
