package com.meldalio.rcslib.core.request;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * A terms confirmation the network asks the user for: accept or reject within the timeout, with a
 * PIN when pinRequired is set.
 */
public final class UserConfirmationRequestEvent extends Request {

    public final PhoneNumber number;

    public final String id;

    public final String type;

    public final boolean pinRequired;

    public final String text;

    public final String acceptLabel;

    public final String rejectLabel;

    public final int timeout;

    public UserConfirmationRequestEvent(PhoneNumber number, String id, String type, boolean pinRequired,
            String subject, String text, String acceptLabel, String rejectLabel, int timeout) {
        super(subject);
        this.number = number;
        this.id = id;
        this.type = type;
        this.pinRequired = pinRequired;
        this.text = text;
        this.acceptLabel = acceptLabel;
        this.rejectLabel = rejectLabel;
        this.timeout = timeout;
    }
}
