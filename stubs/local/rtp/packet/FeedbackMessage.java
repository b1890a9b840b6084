package local.rtp.packet;

import java.nio.ByteBuffer;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): a payload-specific
 * RTCP feedback message (RFC 4585 section 6.3); a new one is a picture loss indication, the request
 * for a new key frame.
 */
public class FeedbackMessage extends RtcpPacket {
    public enum Type {
        PLI(1), SLI(2), RPSI(3), FIR(4), OTHER(0);

        final int format;

        Type(int format) {
            this.format = format;
        }

        static Type of(int format) {
            for (Type t : values()) {
                if (t.format == format) {
                    return t;
                }
            }
            return OTHER;
        }
    }

    private Type type = Type.PLI;
    private long mediaSsrc;
    private byte[] feedbackControl = new byte[0];

    public Type getType() {
        return type;
    }

    public long getMediaSsrc() {
        return mediaSsrc;
    }

    public void setMediaSsrc(long mediaSsrc) {
        this.mediaSsrc = mediaSsrc & 0xFFFFFFFFL;
    }

    @Override
    int packetType() {
        return PSFB;
    }

    @Override
    int countField() {
        return type.format;
    }

    @Override
    byte[] body() {
        ByteBuffer out = allocate(8 + feedbackControl.length);
        out.putInt((int) senderSsrc);
        out.putInt((int) mediaSsrc);
        out.put(feedbackControl);
        return out.array();
    }

    static FeedbackMessage read(int format, ByteBuffer in) {
        FeedbackMessage fb = new FeedbackMessage();
        fb.type = Type.of(format);
        fb.senderSsrc = in.getInt() & 0xFFFFFFFFL;
        fb.mediaSsrc = in.getInt() & 0xFFFFFFFFL;
        fb.feedbackControl = new byte[in.remaining()];
        in.get(fb.feedbackControl);
        return fb;
    }
}
