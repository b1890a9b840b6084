/*
 * Lookup table indexed by ProfileItemType value minus one and sized from ProfileItemType.values().
 * Each of the four types maps to the values 1 to 4.
 */
package com.meldalio.joyn.contacts.profile;

import com.meldalio.joyn.contacts.profile.ProfileItem.ProfileItemType;

public final class ProfileItemTypeMap {
    public static final int[] typeIconIndex = new int[ProfileItemType.values().length];
    static {
        typeIconIndex[ProfileItemType.PHONE - 1] = 1;
        typeIconIndex[ProfileItemType.EMAIL - 1] = 2;
        typeIconIndex[ProfileItemType.LOCATION - 1] = 3;
        typeIconIndex[ProfileItemType.BIRTHDAY - 1] = 4;
    }
}
