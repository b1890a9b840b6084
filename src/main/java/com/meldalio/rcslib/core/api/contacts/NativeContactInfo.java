/*
 * Immutable record of one phone-number row from the contacts provider, as built by
 * ContactUtils.getAllContacts, with every field kept as the string the cursor returned. Equality,
 * hashing and toString all cover the same six fields. Two rows match only when every value,
 * including the favorite flag, is equal.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public final class NativeContactInfo {
    /**
     * Only contactId is annotated non-null; the constructor does not check any argument, so the
     * other fields may hold null when a provider column is empty.
     */
    @NotNull
    private final String contactId;
    private final String number;
    private final String numberType;
    private final String displayName;
    private final String displayNameAlternative;
    private final String starred;

    public NativeContactInfo(@NotNull String contactId, String number, String numberType, String displayName,
                             String displayNameAlternative, String starred) {
        this.contactId = contactId;
        this.number = number;
        this.numberType = numberType;
        this.displayName = displayName;
        this.displayNameAlternative = displayNameAlternative;
        this.starred = starred;
    }

    /**
     * @return contact id (ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
     */
    @NotNull
    public final String getContactId() {
        return contactId;
    }

    /**
     * @return phone number (ContactsContract.CommonDataKinds.Phone.NUMBER)
     */
    public final String getNumber() {
        return number;
    }

    /**
     * @return phone number type (ContactsContract.CommonDataKinds.Phone.TYPE)
     */
    public final String getNumberType() {
        return numberType;
    }

    /**
     * @return display name (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * @return alternative display name (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE)
     */
    public final String getDisplayNameAlternative() {
        return displayNameAlternative;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NativeContactInfo)) {
            return false;
        }
        NativeContactInfo other = (NativeContactInfo) o;
        // TextUtils.equals treats two nulls as equal, so rows with the same missing columns still
        // compare equal.
        return TextUtils.equals(contactId, other.contactId)
                && TextUtils.equals(number, other.number)
                && TextUtils.equals(numberType, other.numberType)
                && TextUtils.equals(displayName, other.displayName)
                && TextUtils.equals(displayNameAlternative, other.displayNameAlternative)
                && TextUtils.equals(starred, other.starred);
    }

    /**
     * @return {@code 1} if contact is marked as 'favorite', otherwise {@code 0}
     */
    public final String getStarred() {
        return starred;
    }

    @Override
    public final int hashCode() {
        // Uses a 31-multiplier hash over the same fields that equals compares, with null counting
        // as 0, so equal objects always get equal hashes.
        int result = contactId != null ? contactId.hashCode() : 0;
        result = result * 31 + (number != null ? number.hashCode() : 0);
        result = result * 31 + (numberType != null ? numberType.hashCode() : 0);
        result = result * 31 + (displayName != null ? displayName.hashCode() : 0);
        result = result * 31 + (displayNameAlternative != null ? displayNameAlternative.hashCode() : 0);
        result = result * 31 + (starred != null ? starred.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "NativeContactInfo(contactId=" + contactId + ", number=" + number + ", numberType=" + numberType
                + ", displayName=" + displayName + ", displayNameAlternative=" + displayNameAlternative
                + ", starred=" + starred + ")";
    }
}
