/*
 * Stateless helpers around PhoneNumber. Strings are turned into PhoneNumber values only through
 * PhoneNumber.parse. Equality checks go through PhoneNumber.areSameNumbers, which delegates to
 * PhoneUtils similarity rather than plain string equality. Other helpers read the default number
 * from RcsSettings and convert between collections, arrays, lists and plain strings.
 */
package com.meldalio.rcslib.core.telephony;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for working with {@link PhoneNumber} values.
 */
public final class PhoneNumbers {

    public static boolean isSameNumberAsString(@Nullable final PhoneNumber phoneNumber,
                                               @Nullable final String number) {

        // The string is parsed first, so separators are stripped from a non-private, phone-like
        // value before the similarity check. A null PhoneNumber is compared as a null string.
        return PhoneNumber.areSameNumbers(phoneNumber, PhoneNumber
                .parse(number));
    }

    public static boolean areSameNumbers(@Nullable final String number1,
                                         @Nullable final String number2) {

        // Both strings go through the same parsing, so two spellings of a number that differ only
        // in separators are judged after stripping.
        return PhoneNumber.areSameNumbers(PhoneNumber.parse(number1),
                PhoneNumber.parse(number2));
    }

    /**
     * Extracts the default phone number configured in application.
     *
     * @param context the application context
     * @return the phone number
     */
    @NonNull
    public static PhoneNumber getDefaultPhoneNumber(final Context context) {
        // The configured default MSISDN wins if it is valid. Otherwise the profile number is
        // parsed and returned without being validated, so the result may still be invalid.
        final PhoneNumber phone = PhoneNumber
                .parse(RcsSettings.getDefaultMSISDN(context));
        if (!phone.isValid()) {
            return PhoneNumber.parse(RcsSettings.getInstance()
                    .getProfilePhoneNumber());
        }
        return phone;

    }

    public static PhoneNumber[] toPhoneNumberArray(
            final Collection<? extends CharSequence> numbers) {
        // The collection is copied into an array in its iteration order, and the varargs overload
        // does the parsing.
        return toPhoneNumberArray(numbers.toArray(new CharSequence[numbers
                .size()]));
    }

    /**
     * The output keeps the input order, with one PhoneNumber per input element.
     */
    public static PhoneNumber[] toPhoneNumberArray(
            final CharSequence... numbers) {
        final List<PhoneNumber> list = toPhoneNumberList(numbers);
        return toPhoneNumberList(numbers).toArray(new PhoneNumber[list.size()]);
    }

    public static List<PhoneNumber> toPhoneNumberList(
            final Collection<? extends CharSequence> numbers) {
        return toPhoneNumberList(numbers.toArray(new CharSequence[numbers
                .size()]));
    }

    public static List<PhoneNumber> toPhoneNumberList(
            final CharSequence... numbers) {
        final List<PhoneNumber> list = new ArrayList<>();
        // When there is no input, an empty list is returned rather than null.
        if (CollectionUtils.isNotEmpty(numbers)) {
            for (CharSequence number : numbers) {
                // Each element goes through toString and PhoneNumber.parse, so entries that are
                // not private and look like phone numbers are stored without separators.
                list.add(PhoneNumber.parse(number.toString()));
            }
        }
        return list;
    }

    public static List<String> toStringList(
            final Collection<PhoneNumber> numbers) {
        final List<String> stringNumbers = new ArrayList<>();
        for (PhoneNumber number : numbers) {
            // getNumber returns an empty string instead of null, so the list holds no nulls for
            // numbers read from a Parcel with a missing string.
            stringNumbers.add(number.getNumber());
        }
        return stringNumbers;
    }

}
