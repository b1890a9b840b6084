package local.rtp.packet;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): an RTCP
 * application-defined packet (RFC 3550 section 6.7): subtype, four-letter name and data.
 */
public class AppPacket extends RtcpPacket {
    private int subtype;
    private String name = "    ";
    private byte[] data = new byte[0];

    public AppPacket() {
    }

    public AppPacket(int subtype, String name, byte[] data) {
        this.subtype = subtype;
        this.name = name;
        this.data = data == null ? new byte[0] : data;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    int packetType() {
        return APP;
    }

    @Override
    int countField() {
        return subtype;
    }

    @Override
    byte[] body() {
        ByteBuffer out = allocate(8 + data.length);
        out.putInt((int) senderSsrc);
        byte[] n = (name + "    ").substring(0, 4).getBytes(StandardCharsets.US_ASCII);
        out.put(n);
        out.put(data);
        return out.array();
    }

    static AppPacket read(int subtype, ByteBuffer in) {
        AppPacket app = new AppPacket();
        app.subtype = subtype;
        app.senderSsrc = in.getInt() & 0xFFFFFFFFL;
        byte[] n = new byte[4];
        in.get(n);
        app.name = new String(n, StandardCharsets.US_ASCII);
        app.data = new byte[in.remaining()];
        in.get(app.data);
        return app;
    }
}
