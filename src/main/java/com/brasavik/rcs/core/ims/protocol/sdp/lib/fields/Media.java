/*
 * Models an SDP media line as media name, port, protocol and a list of numeric formats. parse
 * matches the same unanchored pattern four times, pulling one group each time, then splits the
 * fourth group on single spaces into integers; toSdp joins them back with spaces. Parsing never
 * throws, so malformed text yields "" and 0 defaults and an empty format list.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.fields;

import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Media extends Field {
    public static final String TYPE = "m";
    public static final Companion Companion = new Companion();
    /**
     * Groups: a media word, digits for the port, one non-space token for the protocol, then the
     * rest of the line as the format list.
     */
    private static final Regex REGEX = new Regex("(\\w+) (\\d+) (\\S+) (.+)");
    private final String media;
    private final int port;
    private final String protocol;
    /**
     * Only entries that parse as int are kept, so this can hold fewer formats than the line named.
     */
    private final List<Integer> fmtps;

    public Media(String media, int port, String protocol, List<Integer> fmtps) {
        this.media = media;
        this.port = port;
        this.protocol = protocol;
        this.fmtps = fmtps;
    }

    public final List<Integer> getFmtps() {
        return this.fmtps;
    }

    public final String getMedia() {
        return this.media;
    }

    public final int getPort() {
        return this.port;
    }

    public final String getProtocol() {
        return this.protocol;
    }

    @Override
    public final String name() {
        return "m";
    }

    @Override
    public final String toSdp() {
        // Limit -1 writes every format without truncation, e.g. [0, 8, 97] gives "0 8 97".
        return "m=" + this.media + ' ' + this.port + ' ' + this.protocol + ' '
                + CollectionsKt.joinToString(this.fmtps, " ", "", "", -1, "...", null);
    }

    public static final class Companion {
        private Companion() {}

        // Parses "<media> <port> <protocol> <fmt list>"; missing parts fall back to "" and 0
        public final Media parse(String value) {
            MatchResult match = Media.REGEX.find(value, 0);
            List<String> groupValues;
            String fmts;
            // Group 4 is greedy to the end of the value, so "audio 49170 RTP/AVP 0 8 97" gives "0
            // 8 97".
            if (match == null || (groupValues = match.getGroupValues()) == null || (fmts = groupValues.get(4)) == null) {
                fmts = "";
            }
            MatchResult match2 = Media.REGEX.find(value, 0);
            List<String> groupValues2;
            String type;
            if (match2 == null || (groupValues2 = match2.getGroupValues()) == null || (type = groupValues2.get(1)) == null) {
                type = "";
            }
            MatchResult match3 = Media.REGEX.find(value, 0);
            List<String> groupValues3;
            String port;
            int parsedPort;
            if (match3 != null && (groupValues3 = match3.getGroupValues()) != null && (port = groupValues3.get(2)) != null) {
                try {
                    // Group 2 holds only digits, so this fails only above the int range, e.g. port
                    // "99999999999", which becomes 0.
                    parsedPort = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    parsedPort = 0;
                }
            } else {
                parsedPort = 0;
            }
            MatchResult match4 = Media.REGEX.find(value, 0);
            List<String> groupValues4;
            String protocol;
            if (match4 == null || (groupValues4 = match4.getGroupValues()) == null || (protocol = groupValues4.get(3)) == null) {
                protocol = "";
            }
            // Splitting on one space means doubled spaces produce empty pieces, which parseInt
            // rejects and the loop skips.
            List<String> parts = StringsKt.split(fmts, new String[]{" "}, false, 0);
            Collection<Integer> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
            for (String fmtp : parts) {
                try {
                    // A non-numeric entry is dropped, e.g. "message 9 TCP/MSRP *" yields an empty
                    // list because "*" is not a number.
                    collection.add(Integer.parseInt(fmtp));
                } catch (NumberFormatException e) {
                    // Non-numeric format entries are skipped
                }
            }
            // The list built above is handed to the new Media as it is.
            List<Integer> fmtps = (List<Integer>) collection;
            return new Media(type, parsedPort, protocol, fmtps);
        }
    }
}
