/*
 * Immutable value passing an incoming video share invitation to whoever handles it; each field is
 * public and final and is set once by a constructor.
 */
package com.meldalio.rcslib.core.group;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Incoming video share invitation. Without video content the encoding stays null and the size -1.
 */
public final class ContentSharingStreamingEvent {

    public final PhoneNumber number;

    public final String displayName;

    public final String sessionId;

    public final String encoding;

    public final int width;

    public final int height;

    public ContentSharingStreamingEvent(PhoneNumber number, String displayName, String sessionId) {
        // The short form is for an invitation without video content, so a reader should check
        // width and height for -1 before using them.
        this(number, displayName, sessionId, null, -1, -1);
    }

    public ContentSharingStreamingEvent(PhoneNumber number, String displayName, String sessionId, String encoding,
            int width, int height) {
        this.number = number;
        this.displayName = displayName;
        this.sessionId = sessionId;
        this.encoding = encoding;
        this.width = width;
        this.height = height;
    }
}
