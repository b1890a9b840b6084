/*
 * Models an SDP bandwidth line as a type token and a numeric value. The companion parses the text
 * after "b=" and toSdp writes it back. Parsing runs the same unanchored pattern twice, once per
 * field, and never throws: no match or an out-of-range number gives defaults.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.fields;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

import java.util.List;

public final class Bandwidth extends Field {
    public static final String NAME = "b";
    public static final Companion Companion = new Companion();
    /**
     * Unanchored: find locates the first "word:digits" pair anywhere, so "AS:64" and "x AS:64 y"
     * both yield type "AS" and value 64.
     */
    private static final Regex REGEX = new Regex("(\\w+):(\\d+)");
    private final String type;
    private final long value;

    public Bandwidth(String type, long value) {
        this.type = type;
        this.value = value;
    }

    public final String getType() {
        return this.type;
    }

    public final long getValue() {
        return this.value;
    }

    @Override
    public final String name() {
        return "b";
    }

    @Override
    public final String toSdp() {
        return "b=" + this.type + ':' + this.value;
    }

    public static final class Companion {
        private Companion() {}

        public final Regex getREGEX() {
            return Bandwidth.REGEX;
        }

        // Parses "<type>:<value>"; missing parts fall back to "" and 0
        public final Bandwidth parse(String value) {
            Regex regex = getREGEX();
            MatchResult match = regex.find(value, 0);
            List<String> groupValues;
            String type;
            if (match == null || (groupValues = match.getGroupValues()) == null || (type = groupValues.get(1)) == null) {
                type = "";
            }
            MatchResult match2 = getREGEX().find(value, 0);
            List<String> groupValues2;
            String bandwidthValue;
            long parsedValue;
            // Group 2 holds only digits, so parseLong fails only past the long range, e.g. twenty
            // nines, which becomes 0.
            if (match2 != null && (groupValues2 = match2.getGroupValues()) != null && (bandwidthValue = groupValues2.get(2)) != null) {
                try {
                    parsedValue = Long.parseLong(bandwidthValue);
                } catch (NumberFormatException e) {
                    parsedValue = 0L;
                }
            } else {
                parsedValue = 0L;
            }
            // With no match at all the result is type "" and value 0, which toSdp writes as
            // "b=:0".
            return new Bandwidth(type, parsedValue);
        }
    }
}
