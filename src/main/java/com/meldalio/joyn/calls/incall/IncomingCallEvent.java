package com.meldalio.joyn.calls.incall;

/**
 * Posted by CallEventBridge when an incoming call rings; only the type differs from PhoneNumberBase.
 */
public final class IncomingCallEvent extends PhoneNumberBase {
    public IncomingCallEvent(String phoneNumber) {
        super(phoneNumber);
    }
}
