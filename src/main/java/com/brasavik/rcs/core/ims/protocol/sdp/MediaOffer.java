/*
 * Holds the direction and bandwidth settings shared by every media stream offer, with subclasses
 * supplying the RTP session details through extractRtpSessionInfo. The direction can be set
 * directly or through four named setters, and it is tested with the matching predicates. The
 * bandwidth values start at zero and are set afterwards.
 */
package com.brasavik.rcs.core.ims.protocol.sdp;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Direction;

public abstract class MediaOffer {
    /**
     * Bandwidth values, where zero or less means absent: the SDP composer writes a bandwidth line
     * only for values above zero.
     */
    private int bandwidthAs;
    private int bandwidthRr;
    private int bandwidthRs;
    /**
     * Null only when the one-argument constructor is given null, in which case all four predicates
     * return false.
     */
    private Direction.Mode direction;

    public abstract SessionInfo extractRtpSessionInfo();

    public final int getBandwidthAs() {
        return this.bandwidthAs;
    }

    public final int getBandwidthRr() {
        return this.bandwidthRr;
    }

    public final int getBandwidthRs() {
        return this.bandwidthRs;
    }

    public final Direction.Mode getDirection() {
        return this.direction;
    }

    public final boolean isInactive() {
        return this.direction == Direction.Mode.Inactive;
    }

    public final boolean isReceiveOnly() {
        return this.direction == Direction.Mode.Recvonly;
    }

    public final boolean isSendOnly() {
        return this.direction == Direction.Mode.Sendonly;
    }

    public final boolean isSendReceive() {
        return this.direction == Direction.Mode.Sendrecv;
    }

    public final void setBandwidthAs(int bandwidthAs) {
        this.bandwidthAs = bandwidthAs;
    }

    public final void setBandwidthRr(int bandwidthRr) {
        this.bandwidthRr = bandwidthRr;
    }

    public final void setBandwidthRs(int bandwidthRs) {
        this.bandwidthRs = bandwidthRs;
    }

    public final void setDirection(Direction.Mode mode) {
        this.direction = mode;
    }

    public final void setInactive() {
        this.direction = Direction.Mode.Inactive;
    }

    public final void setReceiveOnly() {
        this.direction = Direction.Mode.Recvonly;
    }

    public final void setSendOnly() {
        this.direction = Direction.Mode.Sendonly;
    }

    public final void setSendReceive() {
        this.direction = Direction.Mode.Sendrecv;
    }

    /**
     * Passes mask 1, so the offer starts as Sendrecv.
     */
    public MediaOffer() {
        this(null, 1, null);
    }

    public MediaOffer(Direction.Mode direction) {
        this.direction = direction;
    }

    // Default-argument constructor: bit 0 of the mask selects the default direction
    public MediaOffer(Direction.Mode mode, int i, DefaultConstructorMarker defaultsMarker) {
        // For example, mask 1 replaces any given mode with Sendrecv, and mask 0 keeps the given
        // mode, even if it is null.
        this((i & 1) != 0 ? Direction.Mode.Sendrecv : mode);
    }
}
