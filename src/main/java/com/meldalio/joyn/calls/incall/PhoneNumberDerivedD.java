package com.meldalio.joyn.calls.incall;

/**
 * Adds nothing to PhoneNumberBase; only the type differs.
 */
public final class PhoneNumberDerivedD extends PhoneNumberBase {
    public PhoneNumberDerivedD(String phoneNumber) {
        super(phoneNumber);
    }
}
