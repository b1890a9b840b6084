package com.brasavik.rcs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date utility functions
 */
public class DateUtils {

    /**
     * Encodes a date in the ISO 8601 form of XML documents, in UTC, e.g. 0 gives
     * "1970-01-01T00:00:00Z"
     *
     * @param date Date in milliseconds
     * @return Encoded date
     */
    public static String encodeDate(long date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(date));
    }

    /**
     * Decodes an ISO 8601 date of XML documents: "2020-05-01T10:00:00Z", with or without
     * fractions of seconds, and with "Z" or an offset such as "+02:00"
     *
     * @param date Encoded date
     * @return Date in milliseconds, or 0 when it can't be decoded
     */
    public static long decodeDate(String date) {
        if (date == null) {
            return 0L;
        }
        String value = date.trim();
        // Fractions of seconds are dropped
        value = value.replaceFirst("(T\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1");
        if (value.endsWith("Z")) {
            value = value.substring(0, value.length() - 1) + "+0000";
        } else {
            value = value.replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
