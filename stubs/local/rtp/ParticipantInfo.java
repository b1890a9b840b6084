package local.rtp;

import java.security.SecureRandom;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): a participant's
 * synchronisation source (SSRC) and its SDES canonical name.
 */
public class ParticipantInfo {
    private static final SecureRandom RANDOM = new SecureRandom();

    private long id;
    private String name;

    public ParticipantInfo() {
        this(generateId());
    }

    public ParticipantInfo(long id) {
        this.id = id;
    }

    /** A random 32-bit SSRC, as RFC 3550 section 8.1 asks. */
    public static long generateId() {
        return RANDOM.nextInt() & 0xFFFFFFFFL;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id & 0xFFFFFFFFL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The CNAME item of the source description this participant sends. */
    public void setCname(String cname) {
        this.name = cname;
    }

    @Override
    public String toString() {
        return "ParticipantInfo{ssrc=" + id + ", cname=" + name + "}";
    }
}
