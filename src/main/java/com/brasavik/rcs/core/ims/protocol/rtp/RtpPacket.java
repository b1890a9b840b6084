/*
 * Immutable RTP payload with timestamp, sequence number, marker bit and optional extension header,
 * passed to RtpStream.send and delivered to data listeners.
 */
package com.brasavik.rcs.core.ims.protocol.rtp;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RtpPacket {
    /**
     * The array is stored and returned as given, so changes the caller makes to it show through
     * getData().
     */
    private final byte[] data;
    private final long timestamp;
    private final long sequenceNumber;
    private final boolean marker;
    private final RtpExtensionHeader extensionHeader;

    public RtpPacket(byte[] data, long timestamp, long sequenceNumber, boolean marker,
            RtpExtensionHeader extensionHeader) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.data = data;
        this.timestamp = timestamp;
        this.sequenceNumber = sequenceNumber;
        this.marker = marker;
        this.extensionHeader = extensionHeader;
    }

    /**
     * Each set bit of defaultsMask replaces one argument with its default: 2 sets timestamp 0, 4
     * sets sequence 0, 8 sets marker false, and 16 drops the extension header; data has no
     * default. Mask 24 keeps timestamp and sequence and clears the marker and header.
     */
    public /*synthetic*/ RtpPacket(byte[] data, long timestamp, long sequenceNumber, boolean marker, RtpExtensionHeader extensionHeader, int defaultsMask, DefaultConstructorMarker constructorMarker) {
        this(data, (defaultsMask & 2) != 0 ? 0L : timestamp, (defaultsMask & 4) != 0 ? 0L : sequenceNumber, (defaultsMask & 8) != 0 ? false : marker, (defaultsMask & 16) != 0 ? null : extensionHeader);
    }

    public final byte[] getData() {
        return data;
    }

    public final RtpExtensionHeader getExtensionHeader() {
        return extensionHeader;
    }

    public final boolean getMarker() {
        return marker;
    }

    public final long getSequenceNumber() {
        return sequenceNumber;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
