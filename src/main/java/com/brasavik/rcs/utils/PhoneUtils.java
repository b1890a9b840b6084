package com.brasavik.rcs.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Various utilities for dealing with phone number strings.
 */
public class PhoneUtils {
    private static Logger logger = Logger.getLogger(PhoneUtils.class.getSimpleName());
    private static String COUNTRY_CODE;

    protected static volatile boolean INITIALIZED = false;

    /**
     * Caches conversion from local to international number per phone number and current region
     */
    protected final static LruCache<Pair<String, String>, String> NUMBER_TO_INTERNATIONAL_CACHE = new LruCache<>(1024 * 1024);

    /**
     * Keyed by the untrimmed input, so " 123" and "123" are separate entries.
     */
    private static LruCache<String, String> SIMPLE_NUMBER_CACHE = new LruCache<>(1024 * 1024);

    private static PhoneNumberUtil PHONE_NUMBER_UTIL;

    /**
     * Convert a phone number to the appropriate number string for use in dialing
     * It uses the network country code if provided, fallback to the current country code
     * @param phoneNumber
     * @return
     */
    public static String formatNumberForMobileDialing(String phoneNumber) {
        // Prefers the country of the network currently registered on. A missing telephony service
        // or ISO code falls back to the country code from settings.
        TelephonyManager tm = (TelephonyManager) AndroidFactory.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String isoCountryCode = tm != null ? tm.getNetworkCountryIso() : null;
        if (!TextUtils.isEmpty(isoCountryCode)) {
            return formatNumberToInternational(phoneNumber, isoCountryCode);
        }
        return formatNumberToInternational(phoneNumber);
    }

    /**
     * Format a phone number to international format
     * @param phoneNumber local phone number
     * @return formatted number
     */
    public static String formatNumberToInternational(String phoneNumber) {
        String region = getRegionCodeForCountryCode();
        return formatNumberToInternational(phoneNumber, region);
    }

    /**
     * Format a phone number to international format
     * @param phoneNumber local phone number
     * @param region two-letters region code
     * @return formatted number
     */
    public static String formatNumberToInternational(String phoneNumber, @NonNull String region) {
        if (phoneNumber == null) {
            return null;
        }

        // Keys use the raw input and the upper-cased region, so "fr" and "FR" share an entry.
        // Results for invalid numbers are cached too.
        String internationalNumber = NUMBER_TO_INTERNATIONAL_CACHE.get(new Pair<>(phoneNumber, region.toUpperCase()));
        if (internationalNumber != null) {
            return internationalNumber;
        }

        // Parsing uses the stripped form, but the cache stays keyed by the original string.
        internationalNumber = stripNonDigitsFromPhoneNumber(phoneNumber);
        Phonenumber.PhoneNumber number = parsePhoneNumber(internationalNumber, region.toUpperCase());

        if (isValidPhoneNumber(number)) {
            // Checks the length of national number in order to attach country code
            if (String.valueOf(number.getNationalNumber()).length() - number.getNumberOfLeadingZeros() > 6) {
                try {
                    // Any failure here keeps the stripped local number.
                    internationalNumber = getPhoneNumberUtilInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
                } catch (Exception e) {
                    // Use local number
                }
            }
        }

        // This is reached when stripping gives nothing, so the caller gets back its own input
        // rather than an empty value.
        if (TextUtils.isEmpty(internationalNumber)) {
            internationalNumber = phoneNumber;
        }

        NUMBER_TO_INTERNATIONAL_CACHE.put(new Pair<>(phoneNumber, region.toUpperCase()), internationalNumber);

        return internationalNumber;
    }

    /**
     * Convert a phone number string to national phone number string.
     * @param phoneNumber Number formatted to international format
     * @return National format not international
     */
    public static String formatNumberToNational(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String parsedNumber = stripNonDigitsFromPhoneNumber(phoneNumber);
        Phonenumber.PhoneNumber number = parsePhoneNumber(parsedNumber);
        if (isValidPhoneNumber(number)) {
            try {
                // The output is stripped of separators too. A formatting failure or an invalid
                // number returns the input unchanged.
                return stripNonDigitsFromPhoneNumber(getPhoneNumberUtilInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
            } catch (Exception e) {
                return phoneNumber;
            }
        }
        return phoneNumber;
    }

    /**
     * Get the phone country code (same code my be represented as several country ISO codes (e.g. +1 for US, CA)
     * @return
     */
    public static String getCountryCode() {
        if (!INITIALIZED) {
            initialize();
        }
        return  COUNTRY_CODE;
    }

    /**
     * Get the phone country code as number
     * @return the phone country code as number or -1 on error
     */
    public static int getCountryCodeAsNumber() {
        int code = -1;
        try {
            // "+33" becomes 33. A null code or non-numeric text throws inside the try, so -1 is
            // returned.
            code = Integer.valueOf(getCountryCode().replaceFirst("\\+", ""));
        } catch (Exception e) {
            // Do nothing
        }
        return code;
    }

    /**
     * Returns the country calling code for a specific region
     * @param countryRegionCode ISO 3166-1 two-letters region code of the country (also known as
     * alpha-2 code)
     * @return the country calling code for a region or 0 if the region provided is not included,
     * invalid or doesn't have a country calling code
     */
    public static int getCountryCodeForRegion(String countryRegionCode) {
        // Only two-letter codes reach the library; anything else returns 0 at once.
        if (countryRegionCode == null || countryRegionCode.length() != 2) {
            return 0;
        }
        int callingCode = 0;
        countryRegionCode = countryRegionCode.toUpperCase();
        try {
            // Codes are upper-cased first, so "us" and "US" give the same result.
            callingCode = getPhoneNumberUtilInstance().getCountryCodeForRegion(countryRegionCode);
        } catch (Exception e) {
            logger.warn("Getting country code failed", e);
        }
        return callingCode;
    }

    /**
     * Calling this triggers lazy initialization, so it is safe to call before anything else in
     * this class.
     */
    public static PhoneNumberUtil getPhoneNumberUtilInstance() {
        if (!INITIALIZED) {
            initialize();
        }
        return PHONE_NUMBER_UTIL;
    }

    /**
     * ISO 3166 country code when the phone number's country code is ambiguous or missing
     */
    @NonNull
    private static String getRegionCodeForCountryCode() {
        int countryCodeNumber = getCountryCodeAsNumber();
        return getPhoneNumberUtilInstance().getRegionCodeForCountryCode(countryCodeNumber);
    }

    /**
     * Initialize permanent internal information from local settings
     */
    private static synchronized void initialize(){
        // Checked again under the lock, so two threads racing past the unlocked check initialize
        // only once.
        if (!INITIALIZED) {
            COUNTRY_CODE = RcsSettings.getInstance().getCountryCode();
            PHONE_NUMBER_UTIL = PhoneNumberUtil.getInstance();
            // Set last: a reader that sees the volatile flag true also sees both fields written
            // above it.
            INITIALIZED = true;
        }
    }

    /**
     * Returns true if the given phone number is a GSM global phone number.
     * In addition, it checks if the phone number is not just the country code :)
     * @param phoneNumber to check against
     * @return True if the given number is a global phone number.
     */
    public static boolean isGlobalPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        // We limit the use of PhoneNumberUtils.isGlobalPhoneNumber to situation where the length
        // of the phone number is greater than the number of the country code
        return PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)
                && phoneNumber.length() > getCountryCode().length();
    }

    /**
     * Returns true if c is an ISO digit.
     */
    public static boolean isISODigit(char c) {
        return PhoneNumberUtils.isISODigit(c);
    }

    /**
     * Check if a phone number is a landline number or not
     * @param phoneNumber The phone number
     * @return true if it is a landline number, false if not or the phone number is invalid
     */
    public static boolean isLandLinePhoneNumber(String phoneNumber) {
        return readPhoneNumberType(phoneNumber) == PhoneNumberUtil.PhoneNumberType.FIXED_LINE;
    }

    /**
     * Checks if the given number is a mobile number
     * @param phoneNumber The phone number
     * @return true if it is a mobile phone number
     */
    public static boolean isMobilePhoneNumber(String phoneNumber) {
        PhoneNumberUtil.PhoneNumberType phoneNumberType = readPhoneNumberType(phoneNumber);
        return phoneNumberType == PhoneNumberUtil.PhoneNumberType.MOBILE
            || phoneNumberType == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
    }

    /**
     * Returns true if c is ISO 7-bit alphabet plus DTMF extensions.
     */
    public static boolean isNonSeparator(char c) {
        return PhoneNumberUtils.isNonSeparator(c);
    }

    /**
     * Contains only separator and/or alphanumeric characters
     * @param phoneNumber
     * @return true if the string contains a subset form of a phone number and its extension
     */
    public static boolean isPhoneNumber(@Nullable String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Accepts non-separator dial characters plus space, parentheses, slash and hyphen. "(555)
        // 123-4567" passes; any other character fails the whole string.
        for (int i = 0; i < phoneNumber.length(); i++) {
            char c = phoneNumber.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                continue;
            }
            switch (c) {
                case ' ':
                case '(':
                case ')':
                case '/':
                case '-':
                    continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Checks whether the given phone number is or not a private number, i.e. empty or
     * starting with '-'.
     *
     * @param contact of the remote phone number
     * @return true if number is private or unavailable
     */
    public static boolean isPrivateNumber(String contact) {
        // Null counts as private too.
        return TextUtils.isEmpty(contact) || contact.startsWith("-");
    }

    /**
     * Checks whether a parsed phone number may represent a valid phone number. Note that this
     * doesn't verify if the number is actually in use, which is impossible to tell by just looking
     * at a number itself.
     * @param number the parsed phone number that will be checked
     */
    private static boolean isValidPhoneNumber(Phonenumber.PhoneNumber number) {
        // A null parse result counts as invalid.
        return number != null && getPhoneNumberUtilInstance().isValidNumber(number);
    }

    /**
     * Check if it is a valid phone number or not
     * @param phoneNumber phone number string
     * @return true if it is valid, false otherwise
     */
    public static boolean isValidPhoneNumber(@Nullable String phoneNumber) {

        // Exclude cases where the string can't be a phone number
        if (!isPhoneNumber(phoneNumber)) {
            return false;
        }

        // Only separators are removed here, so the service-code cut and cache of
        // stripNonDigitsFromPhoneNumber do not apply.
        Phonenumber.PhoneNumber number = parsePhoneNumber(stripSeparators(phoneNumber));
        return isValidPhoneNumber(number);
    }

    /**
     * @param contact number to parse into a phone number
     */
    private static Phonenumber.PhoneNumber parsePhoneNumber(String contact) {
        return parsePhoneNumber(contact, getRegionCodeForCountryCode());
    }

    /**
     * @param contact number to parse into a phone number
     * @param region two letters country code of the phone network operator
     */
    private static Phonenumber.PhoneNumber parsePhoneNumber(String contact, @NonNull String region) {
        // Null or empty input, and any Exception or Error while parsing, give null. Callers must
        // check before use.
        Phonenumber.PhoneNumber parse = null;
        if (!TextUtils.isEmpty(contact)) {
            try {
                parse = getPhoneNumberUtilInstance().parse(contact, region);
            } catch (Exception | Error e) {
                //not a phone number String or impossible to parse
            }
        }
        return parse;
    }

    /**
     * Returns true when phone numbers are considered the same, also checks for some GSM exceptions.
     *
     * @param a first phone number
     * @param b second phone number
     * @return whether or not the phone numbers can be considered equal
     */
    public static boolean phoneNumbersSimilar(String a, String b) {
        // Exactly one private side never matches. Two private sides always match, whatever their
        // text, e.g. "" and "-1".
        if (isPrivateNumber(a) && !isPrivateNumber(b) ||
                !isPrivateNumber(a) && isPrivateNumber(b)) {
            return false;
        }

        if (isPrivateNumber(a) && isPrivateNumber(b)) {
            return true;
        }

        return PhoneNumberUtils.compare(a, b);
    }

    /**
     * Read phone number type from parse object regarding to the current region code (two letters)
     *
     * @param phoneNumber The phone number to get its type
     * @return the exact type or {@code PhoneNumberType.UNKNOWN} in case of invalid phone number
     */
    private static PhoneNumberUtil.PhoneNumberType readPhoneNumberType(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return PhoneNumberUtil.PhoneNumberType.UNKNOWN;
        }

        // Unparsable or invalid numbers report UNKNOWN, so both land and mobile checks return
        // false.
        String parsedPhoneNumber = stripNonDigitsFromPhoneNumber(phoneNumber);
        Phonenumber.PhoneNumber number = parsePhoneNumber(parsedPhoneNumber);
        if (isValidPhoneNumber(number)) {
            return getPhoneNumberUtilInstance().getNumberType(number);
        }
        return PhoneNumberUtil.PhoneNumberType.UNKNOWN;
    }

    /**
     * Removes all separators and spaces while retaining numbers and + mark only
     *
     * @param phoneNumber of which the non digits should be stripped
     * @return the stripped number or null if the given number is null
     */
    @Nullable
    public static String stripNonDigitsFromPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }

        // A hit returns the cached value without trimming or stripping again.
        if (SIMPLE_NUMBER_CACHE.get(phoneNumber) != null) {
            return SIMPLE_NUMBER_CACHE.get(phoneNumber);
        }

        String strippedNumber = stripSeparators(phoneNumber.trim());

        // Check for service code
        int index = strippedNumber.indexOf("#");
        // Only when both '#' and '*' are present is everything before the first '#' dropped. For
        // example, "*#06#" becomes "#06#".
        if (index != -1 && strippedNumber.contains("*")) {
            strippedNumber = strippedNumber.substring(index);
        }

        SIMPLE_NUMBER_CACHE.put(phoneNumber, strippedNumber);

        return strippedNumber;
    }

    /**
     * Removes all separators from the given number.
     */
    public static String stripSeparators(String phoneNumber) {
        return PhoneNumberUtils.stripSeparators(phoneNumber);
    }
}
