package com.meldalio.joyn.calls.incall;

/**
 * Posted by CallEventBridge when a call connects or is taken off hold; only the type differs from PhoneNumberBase.
 */
public final class CallActiveEvent extends PhoneNumberBase {
    public CallActiveEvent(String phoneNumber) {
        super(phoneNumber);
    }
}
