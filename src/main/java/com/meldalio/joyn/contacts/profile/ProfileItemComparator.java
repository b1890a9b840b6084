/*
 * Orders profile items by type group, with phones first, then emails, then locations, then the
 * rest. Items of the same type compare equal, so a stable sort keeps their order.
 */
package com.meldalio.joyn.contacts.profile;

import com.meldalio.joyn.contacts.profile.ProfileItem.ProfileItemType;

import java.util.Comparator;

public final class ProfileItemComparator implements Comparator<ProfileItem> {

    @Override
    public int compare(ProfileItem lhs, ProfileItem rhs) {
        if (lhs.getType() == rhs.getType()) return 0;
        if (lhs.getType() == ProfileItemType.PHONE) return -1;
        if (rhs.getType() == ProfileItemType.PHONE) return 1;
        if (lhs.getType() == ProfileItemType.EMAIL) return -1;
        if (rhs.getType() == ProfileItemType.EMAIL) return 1;
        if (lhs.getType() == ProfileItemType.LOCATION) return -1;
        if (rhs.getType() == ProfileItemType.LOCATION) return 1;
        // Reached only when the types differ and neither side is phone, email or location.
        return 10;
    }
}
