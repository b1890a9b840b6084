/*
 * Turns a stored birthday string into a date for display in the device locale. parseCalendar tries
 * a fixed list of patterns in order and keeps the first one that uses up the whole string. A
 * month-day-only value gets year 0, which tells format to leave the year out. format returns null
 * for null input and returns the trimmed input unchanged when it is blank or cannot be parsed.
 */
package com.meldalio.joyn.contacts.profile;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility for formatting birthday date.
 */
public final class BirthdayFormatter {

    /**
     * Year-less birthdays such as "--02-29"; it is compared by identity in parseCalendar to spot
     * this case.
     */
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("--MM-dd", Locale.getDefault());
    /**
     * Order matters: the first pattern that consumes the full string wins.
     */
    private static final SimpleDateFormat[] parseFormats = new SimpleDateFormat[] {
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
            monthDayFormat,
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.getDefault()),

            new SimpleDateFormat("yyyyMMdd", Locale.getDefault()),
            new SimpleDateFormat("yyyyMMdd'T'HHmmssSSS'Z'", Locale.getDefault()),
            new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.getDefault()),
            new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'", Locale.getDefault())
    };

    /**
     * Format string birthday.
     */
    public static String format(Context context, String birthday) {
        if (birthday == null) return null;
        birthday = birthday.trim();
        if (birthday.length() == 0) return birthday;
        Calendar calendar = parseCalendar(birthday);
        if (calendar == null) return birthday;

        java.text.DateFormat format;
        // The check uses <= 1 so that it holds whether the year 0 set by parseCalendar reads back
        // as 0 or as 1 after the calendar normalizes it.
        boolean isYearNotDefined = calendar.get(Calendar.YEAR) <= 1;
        if (isYearNotDefined) { // formatted without a year.
            format = new SimpleDateFormat(
                    android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd MMMM"),
                    Locale.getDefault());
        } else { // formatted with a year.
            format = android.text.format.DateFormat.getDateFormat(context);
        }
        format.setTimeZone(TimeZone.getDefault());
        return format.format(calendar.getTime());
    }

    public static Calendar parseCalendar(String birthday) {
        ParsePosition position = new ParsePosition(0);
        for (SimpleDateFormat format : parseFormats) {
            // parse advances the shared position on success, so it is reset before each attempt.
            position.setIndex(0);
            Date date = format.parse(birthday, position);
            // A failed parse leaves the index at 0, and a partial match stops early, so only a
            // full-length match is accepted.
            if (position.getIndex() == birthday.length()) {
                if (format == monthDayFormat) {
                    // Parse again with a leap year so that 29 February is not rolled over.
                    date = parseFormats[0].parse("2000" + birthday.substring(1), new ParsePosition(0));
                }
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                calendar.setTime(date);
                if (format == monthDayFormat) {
                    calendar.set(Calendar.YEAR, 0);
                }
                return calendar;
            }
        }
        return null;
    }
}
