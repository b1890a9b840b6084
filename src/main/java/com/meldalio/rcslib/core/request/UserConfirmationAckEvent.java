package com.meldalio.rcslib.core.request;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * The network's acknowledgement of a terms confirmation, with the status it gave.
 */
public final class UserConfirmationAckEvent extends Request {

    public final PhoneNumber number;

    public final String id;

    public final String status;

    public final String text;

    public UserConfirmationAckEvent(PhoneNumber number, String id, String status, String subject, String text) {
        super(subject);
        this.number = number;
        this.id = id;
        this.status = status;
        this.text = text;
    }
}
