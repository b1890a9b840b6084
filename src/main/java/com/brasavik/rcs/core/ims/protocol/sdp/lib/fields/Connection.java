/*
 * Models an SDP connection line by keeping only its address. parse reads it from the text after
 * "c=", and toSdp rebuilds the line through SdpUtils.formatAddressType, so the address type in the
 * input is not stored.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.fields;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;

import java.util.List;

public final class Connection extends Field {
    public static final String TYPE = "c";
    public static final Companion Companion = new Companion();
    private final String address;

    public Connection(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return this.address;
    }

    @Override
    public final String name() {
        return "c";
    }

    @Override
    public final String toSdp() {
        String str = SdpUtils.formatAddressType(this.address);
        return "c=" + str;
    }

    public static final class Companion {
        private Companion() {}

        // Parses "IN <address type> <address>"; anything else yields an empty address
        public final Connection parse(String value) {
            // Anchored by ^ and $ and checked with matches, so extra tokens or a network type
            // other than "IN" reject the whole value.
            Regex regex = new Regex("^IN (\\w+) (\\S+)$");
            if (regex.matches(value)) {
                MatchResult match = regex.find(value, 0);
                List<String> groupValues;
                String address;
                // Group 2 is the address; group 1, the address type, is dropped, so "IN IP4
                // <addr>" keeps only "<addr>".
                if (match == null || (groupValues = match.getGroupValues()) == null || (address = groupValues.get(2)) == null) {
                    address = "";
                }
                return new Connection(address);
            }
            return new Connection("");
        }
    }
}
