/*
 * Holds the details of an incoming IP call invitation as public final fields set once at
 * construction; the shorter constructor covers audio-only calls by passing through to the full
 * one.
 */
package com.meldalio.rcslib.core.event.ipcall;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Incoming IP call invitation. An audio-only call leaves the video type null and the size at -1.
 */
public final class IPCallInvitationEvent {

    public final PhoneNumber number;

    public final String displayName;

    public final String sessionId;

    public final String audioType;

    public final String videoType;

    public final int videoWidth;

    public final int videoHeight;

    public IPCallInvitationEvent(PhoneNumber number, String displayName, String sessionId, String audioType) {
        // Passing through to the full constructor keeps every field assignment in one place.
        this(number, displayName, sessionId, audioType, null, -1, -1);
    }

    /**
     * Values are stored exactly as given, with no checks on the video type or size.
     */
    public IPCallInvitationEvent(PhoneNumber number, String displayName, String sessionId, String audioType,
            String videoType, int videoWidth, int videoHeight) {
        this.number = number;
        this.displayName = displayName;
        this.sessionId = sessionId;
        this.audioType = audioType;
        this.videoType = videoType;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
