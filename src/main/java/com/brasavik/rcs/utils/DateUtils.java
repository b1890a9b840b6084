package com.brasavik.rcs.utils;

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
}
