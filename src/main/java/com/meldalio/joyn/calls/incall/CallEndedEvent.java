package com.meldalio.joyn.calls.incall;

/**
 * Posted by CallEventBridge when a call ends; only the type differs from PhoneNumberBase.
 */
public final class CallEndedEvent extends PhoneNumberBase {
    public CallEndedEvent(String phoneNumber) {
        super(phoneNumber);
    }
}
