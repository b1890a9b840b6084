/*
 * Immutable request about a phone number, adding label, detail and status strings to the base
 * subject.
 */
package com.meldalio.rcslib.core.request;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class NumberRequest extends Request {
    public final PhoneNumber number;
    public final String label;
    public final String detail;
    public final String status;

    public NumberRequest(PhoneNumber number, String label, String message, String detail, String status) {
        // The message argument becomes the base subject.
        super(message);
        this.number = number;
        this.label = label;
        this.detail = detail;
        this.status = status;
    }
}
