package local.rtp.util;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): converts between
 * 64-bit NTP timestamps (seconds since 1900 and a 32-bit fraction) and Unix milliseconds.
 */
public final class NtpUtils {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private NtpUtils() {
    }

    /** NTP timestamp to milliseconds since 1970. */
    public static long convertTimestamp(long ntpTimestamp) {
        long seconds = ntpTimestamp >>> 32;
        long fraction = ntpTimestamp & 0xFFFFFFFFL;
        return (seconds - SECONDS_1900_TO_1970) * 1000L + ((fraction * 1000L) >>> 32);
    }

    /** Milliseconds since 1970 to an NTP timestamp. */
    public static long toNtpTimestamp(long millis) {
        long seconds = millis / 1000L + SECONDS_1900_TO_1970;
        long fraction = ((millis % 1000L) << 32) / 1000L;
        return (seconds << 32) | fraction;
    }
}
