/*
 * Holds one contact detail for the profile list: its type, raw value, label, an optional phone
 * subtype and a blocked flag. Items are only built by the static factories. newPhone defaults the
 * subtype to mobile, and non-phone items keep subtype 0. getId derives the row id from value and
 * label alone.
 */
package com.meldalio.joyn.contacts.profile;

import android.provider.ContactsContract.CommonDataKinds.Phone;

public final class ProfileItem {

    private int type;
    private String value;
    private String label;
    private int subType;
    /**
     * The only field with a setter; every other field is fixed once the item is built.
     */
    private boolean blocked;

    private ProfileItem(int type, String value, String label) {
        this.type = type;
        this.value = value;
        this.label = label;
    }

    private ProfileItem(int type, String value, String label, int subType) {
        this(type, value, label);
        this.subType = subType;
    }

    public static ProfileItem newPhone(String value, String label) {
        return newPhoneWithSubType(value, label, Phone.TYPE_MOBILE);
    }

    public static ProfileItem newPhoneWithSubType(String value, String label, int subType) {
        return new ProfileItem(ProfileItemType.PHONE, value, label, subType);
    }

    public static ProfileItem newLocation(String value, String label) {
        return new ProfileItem(ProfileItemType.LOCATION, value, label);
    }

    public static ProfileItem newEmail(String value, String label) {
        return new ProfileItem(ProfileItemType.EMAIL, value, label);
    }

    public static ProfileItem newBirthday(String value, String label) {
        return new ProfileItem(ProfileItemType.BIRTHDAY, value, label);
    }

    /**
     * Int type constants numbered 1 to 4, which ProfileItemTypeMap uses as array indices after
     * subtracting one.
     */
    public static final class ProfileItemType {

        public static final int PHONE = 1;
        public static final int EMAIL = 2;
        public static final int LOCATION = 3;
        public static final int BIRTHDAY = 4;

        private static final int[] VALUES = new int[] { PHONE, EMAIL, LOCATION, BIRTHDAY };

        protected ProfileItemType() {
        }

        /**
         * Returns a copy so callers cannot change the shared VALUES array.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    public int getType() {
        return type;
    }
    
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * The string hash widened to long, so items are equal by id when value + label concatenate to
     * the same text: "ab"+"c" and "a"+"bc" share an id.
     */
    public long getId() {
        return (value + label).hashCode();
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    final int getSubType() {
        return subType;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
