package com.meldalio.rcslib.core.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.utils.PhoneUtils;

/**
 * Represents a telephone number (with or without any markers).
 */
public final class PhoneNumber implements Parcelable, Comparable {

    /**
     * This wraps "" and is the fallback that toString and getNumber use when the underlying string
     * is null.
     */
    public static final PhoneNumber EMPTY = new PhoneNumber("");

    private final String number;

    /**
     * The constructor is private, so instances come only from parse, the Parcel constructor or
     * EMPTY.
     */
    private PhoneNumber(final String number) {
        this.number = number;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;

        } else if (o == null || !(o instanceof PhoneNumber)) {
            return false;

        } else {
            // Equality is decided by PhoneUtils.phoneNumbersSimilar, not by exact string
            // comparison.
            return areSameNumbers(this, (PhoneNumber) o);
        }
    }

    @Override
    public final int hashCode() {
        // Every number gives 31, since numbers judged similar by equals may differ as strings.
        int result = 31;
        return result;
    }

    public final boolean isPrivate() {
        return PhoneUtils.isPrivateNumber(number);
    }

    public final boolean isValid() {
        return PhoneUtils.isValidPhoneNumber(number);
    }

    public final boolean isEmpty() {
        // This is true for null, "" and whitespace-only strings such as "  ".
        return TextUtils.isEmpty(number) || TextUtils.getTrimmedLength(number) == 0;
    }

    public final boolean isMobile() {
        // Only numbers that pass isValid are checked for being mobile, and isGlobal below follows
        // the same rule.
        return isValid() && PhoneUtils.isMobilePhoneNumber(number);
    }

    public final boolean isGlobal() {
        return isValid() && PhoneUtils.isGlobalPhoneNumber(number);
    }

    public final boolean isSeparatorsOnly() {
        // Empty or private numbers return false without scanning. Otherwise the result is true
        // only when PhoneUtils.isNonSeparator holds for every character.
        if (!isEmpty() && !isPrivate()) {
            for (int i = 0, length = number.length(); i < length; i++) {
                if (!PhoneUtils.isNonSeparator(number.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A number a call can be placed to: not empty, not private, and only digits and the dial
     * characters * # + (and pause and wait).
     */
    public final boolean isDialable() {
        if (isEmpty() || isPrivate()) {
            return false;
        }
        for (int i = 0, length = number.length(); i < length; i++) {
            char c = number.charAt(i);
            if (!android.telephony.PhoneNumberUtils.isReallyDialable(c) && c != ',' && c != ';') {
                return false;
            }
        }
        return true;
    }

    /**
     * A short code, such as a service number: 3 to 6 digits, no country code. Example: "22333".
     */
    public final boolean isShortCode() {
        if (isEmpty() || isPrivate()) {
            return false;
        }
        int length = number.length();
        if (length < 3 || length > 6) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isDigit(number.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int compareTo(@NonNull Object other) {
        // An argument that is not a PhoneNumber throws ClassCastException.
        return compare((PhoneNumber) other);
    }

    /**
     * Compares the current {@link PhoneNumber} with the given one
     *
     * @param phoneNumber the phone number to compare with current one
     * @return -1 if only the current number is a mobile number, 1 if only the given one is,
     * otherwise the result of comparing both underlying strings
     */
    public final int compare(@NonNull PhoneNumber phoneNumber) {
        // Mobile numbers sort before non-mobile ones
        final boolean isMobile = isMobile();
        final boolean isPhoneNumberMobile = phoneNumber.isMobile();
        // When both numbers are mobile, or neither is, the result falls through to plain
        // lexicographic string order, so "+491" sorts before "+492".
        if (!isMobile || !isPhoneNumberMobile) {
            if (isMobile) {
                return -1;
            } else if (isPhoneNumberMobile) {
                return 1;
            }
        }
        return number.compareTo(phoneNumber.number);
    }

    // Implement the Parcelable interface.
    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // Only the string is written, and PhoneNumber(Parcel) reads it back in the same single
        // step, so a null written here reads back as null.
        dest.writeString(number);
    }

    @NonNull
    @Override
    public final String toString() {
        // In some cases the underlying string is null
        // (e.g. while reading from a (partial?) Parcel).
        // Make sure that we always return a non-null value!
        PhoneNumber filtered = this;
        while (filtered.number == null) {
            filtered = EMPTY;
        }
        return filtered.number;
    }

    @NonNull
    public final String getNumber() {
        // In some cases the underlying string is null
        // (e.g. while reading from a (partial?) Parcel).
        // Make sure that we always return a non-null value!
        if (number != null) {
            return number;
        } else {
            return EMPTY.toString();
        }
    }

    public static final Parcelable.Creator<PhoneNumber>
            CREATOR = new PhoneNumberCreator();

    /**
     * This constructor is used by PhoneNumberCreator. The number read may be null, which toString
     * and getNumber turn into "".
     */
    public PhoneNumber(final Parcel in) {
        number = in.readString();
    }

    public static PhoneNumber parse(final String number) {
        // Only strings that pass isPhoneNumber and are not private go through stripSeparators, and
        // every other string is stored verbatim.
        if (!PhoneUtils.isPrivateNumber(number) && PhoneUtils.isPhoneNumber(number)) {
            return new PhoneNumber(PhoneUtils.stripSeparators(number));
        } else {
            return new PhoneNumber(number);
        }
    }

    public static boolean areSameNumbers(@Nullable final PhoneNumber current,
                                         @Nullable final PhoneNumber other) {

        // A null PhoneNumber is passed on as a null string, and how that compares is left to
        // PhoneUtils.phoneNumbersSimilar.
        return PhoneUtils.phoneNumbersSimilar(current != null ? current.number : null,
                other != null ? other.number : null);
    }
}
