package com.meldalio.joyn.calls.incall;

/**
 * Posted by CallEventBridge when a call is put on hold; only the type differs from PhoneNumberBase.
 */
public final class CallOnHoldEvent extends PhoneNumberBase {
    public CallOnHoldEvent(String phoneNumber) {
        super(phoneNumber);
    }
}
