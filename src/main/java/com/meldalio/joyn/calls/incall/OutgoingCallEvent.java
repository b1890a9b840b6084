package com.meldalio.joyn.calls.incall;

/**
 * Posted by CallEventBridge when an outgoing call starts dialling; only the type differs from PhoneNumberBase.
 */
public final class OutgoingCallEvent extends PhoneNumberBase {
    public OutgoingCallEvent(String phoneNumber) {
        super(phoneNumber);
    }
}
