/*
 * Keeps a line with an unrecognized type letter as raw type and value, so toSdp writes it back
 * unchanged, e.g. "a=sendrecv".
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.fields;

public final class Unsupported extends Field {
    private final String type;
    private final String value;

    public Unsupported(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public final String getType() {
        return this.type;
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public final String name() {
        // Unlike the other fields, the type here comes from the parsed line rather than a
        // constant.
        return this.type;
    }

    @Override
    public final String toSdp() {
        return this.type + '=' + this.value;
    }
}
