/*
 * Models an SDP origin line: user name, session id, session version and address. parse runs the
 * same unanchored pattern four times, taking one group each time and falling back to 0 or "" when
 * there is no match. toSdp rebuilds the line with the address passed through
 * SdpUtils.formatAddressType. The address type token in the input is matched but not stored.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.fields;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;

import java.util.List;

public final class Origin extends Field {
    public static final String TYPE = "o";
    public static final Companion Companion = new Companion();
    /**
     * Groups: 1 user name, 2 session id, 3 session version, 4 address type, 5 address; the network
     * type must be the literal "IN".
     */
    private static final Regex REGEX = new Regex("(\\S+) (\\d+) (\\d+) IN (\\S+) (\\S+)");
    private final long sessionId;
    private final long sessionVersion;
    private final String address;
    /**
     * Holds "" when the shorter constructor is used, which toSdp then writes as "-".
     */
    private final String username;

    public Origin(long sessionId, long sessionVersion, String address, String username) {
        this.sessionId = sessionId;
        this.sessionVersion = sessionVersion;
        this.address = address;
        this.username = username;
    }

    // Origin without a user name
    public Origin(long sessionId, long sessionVersion, String address) {
        this(sessionId, sessionVersion, address, "");
    }

    public final String getAddress() {
        return this.address;
    }

    public final long getSessionId() {
        return this.sessionId;
    }

    public final long getSessionVersion() {
        return this.sessionVersion;
    }

    public final String getUsername() {
        return this.username;
    }

    @Override
    public final String name() {
        return "o";
    }

    /**
     * Fields are written in the order the pattern reads them: user name, session id, session
     * version, then the address as formatted by SdpUtils.
     */
    @Override
    public final String toSdp() {
        // A blank user name is written as "-"
        return new StringBuilder("o=").append(StringsKt.isBlank(this.username) ? "-" : this.username).append(' ')
                .append(this.sessionId).append(' ').append(this.sessionVersion).append(' ')
                .append(SdpUtils.formatAddressType(this.address)).toString();
    }

    public static final class Companion {
        private Companion() {}

        // Parses "<username> <session id> <session version> IN <address type> <address>"
        public final Origin parse(String value) {
            MatchResult match = Origin.REGEX.find(value, 0);
            List<String> groupValues;
            String sessionIdValue;
            long sessionId;
            // Group 2 holds only digits, so parseLong fails only past the long range, which falls
            // back to 0 just like a missing match.
            if (match != null && (groupValues = match.getGroupValues()) != null && (sessionIdValue = groupValues.get(2)) != null) {
                try {
                    sessionId = Long.parseLong(sessionIdValue);
                } catch (NumberFormatException e) {
                    sessionId = 0L;
                }
            } else {
                sessionId = 0L;
            }
            MatchResult match2 = Origin.REGEX.find(value, 0);
            List<String> groupValues2;
            String sessionVersionValue;
            long sessionVersion;
            if (match2 != null && (groupValues2 = match2.getGroupValues()) != null && (sessionVersionValue = groupValues2.get(3)) != null) {
                try {
                    sessionVersion = Long.parseLong(sessionVersionValue);
                } catch (NumberFormatException e) {
                    sessionVersion = 0L;
                }
            } else {
                sessionVersion = 0L;
            }
            MatchResult match3 = Origin.REGEX.find(value, 0);
            List<String> groupValues3;
            String address;
            // Group 5 is the address, so "- 2890844526 2890842807 IN IP4 <addr>" gives id
            // 2890844526, version 2890842807, address "<addr>" and user name "-".
            if (match3 == null || (groupValues3 = match3.getGroupValues()) == null || (address = groupValues3.get(5)) == null) {
                address = "";
            }
            MatchResult match4 = Origin.REGEX.find(value, 0);
            List<String> groupValues4;
            String username;
            // A parsed "-" is kept as the user name, and toSdp writes it unchanged because it is
            // not blank.
            if (match4 == null || (groupValues4 = match4.getGroupValues()) == null || (username = groupValues4.get(1)) == null) {
                username = "";
            }
            // If the pattern is not found, e.g. a value without "IN", the result has both numbers
            // 0 and an empty address and user name.
            return new Origin(sessionId, sessionVersion, address, username);
        }
    }
}
