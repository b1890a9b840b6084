package local.rtp.packet;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): an RTCP source
 * description with the one CNAME item that every compound packet carries (RFC 3550 section 6.5).
 */
public class SourceDescription extends RtcpPacket {
    private final String cname;

    public SourceDescription(long ssrc, String cname) {
        setSenderSsrc(ssrc);
        this.cname = cname == null ? "" : cname;
    }

    public String getCname() {
        return cname;
    }

    @Override
    int packetType() {
        return SDES;
    }

    @Override
    int countField() {
        return 1;
    }

    @Override
    byte[] body() {
        byte[] text = cname.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(text.length, 255);
        // ssrc, CNAME item (type, length, text), then at least one zero byte ending the item list
        ByteBuffer out = allocate(4 + 2 + length + 1);
        out.putInt((int) senderSsrc);
        out.put((byte) 1);
        out.put((byte) length);
        out.put(text, 0, length);
        return out.array();
    }
}
