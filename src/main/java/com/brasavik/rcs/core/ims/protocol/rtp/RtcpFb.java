/*
 * Immutable pairing of an RTCP feedback type with its parameter, using the Type and Param enums
 * below.
 */
package com.brasavik.rcs.core.ims.protocol.rtp;

import kotlin.jvm.internal.Intrinsics;

public final class RtcpFb {
    public enum Type {
        Nack, Ack, Ccm
    }

    public enum Param {
        Pli, Sli, Rpsi, Tmmbn, Tmmbr, Fir
    }

    private final Type type;
    private final Param param;

    public RtcpFb(Type type, Param param) {
        // Both arguments are required; a null type or param fails here before any field is set.
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(param, "param");
        this.type = type;
        this.param = param;
    }

    public final Param getParam() {
        return param;
    }

    public final Type getType() {
        return type;
    }
}
