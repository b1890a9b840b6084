package com.meldalio.rcslib.core.group;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class GroupRecord {

    public final PhoneNumber number;

    public final String name;

    public final String sessionId;

    /**
     * Parameter order is number, name, sessionId; the two adjacent Strings are easy to swap.
     */
    public GroupRecord(PhoneNumber number, String name, String sessionId) {
        this.number = number;
        this.name = name;
        this.sessionId = sessionId;
    }

}
