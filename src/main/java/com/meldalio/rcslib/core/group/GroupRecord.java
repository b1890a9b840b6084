package com.meldalio.rcslib.core.group;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class GroupRecord {

    public final PhoneNumber number;

    public final String name;

    public final String text;

    /**
     * Parameter order is number, name, text; the two adjacent Strings are easy to swap.
     */
    public GroupRecord(PhoneNumber number, String name, String text) {
        this.number = number;
        this.name = name;
        this.text = text;
    }

}
