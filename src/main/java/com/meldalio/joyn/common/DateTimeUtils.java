/*
 * Formats and compares epoch-millisecond timestamps using calendars in the device's default time
 * zone. formatHistoryDate turns a timestamp into a relative label: "now" or minutes ago for the
 * last hour, otherwise a pattern or a today/yesterday word chosen by comparing year, week of year
 * and day of year with the current moment, then rendered through formatTime. The day and week
 * predicates build GregorianCalendar instances from timestamps and compare their fields, and
 * daysBetween counts calendar days after moving both ends to local midnight.
 */
package com.meldalio.joyn.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import timber.log.Timber;

/**
 * Silences the lint warning about SimpleDateFormat built without an explicit locale; every
 * formatter here uses the default one.
 */
@SuppressLint("SimpleDateFormat")
public final class DateTimeUtils {

    /**
     * @return time in milliseconds that is tz-independent
     */
    public static long getCurrentTimeMillis() {
        // The calendar's zone does not change this value; it is milliseconds since the epoch.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * tz-aware. Returns how many days passed between the two timestamps
     *
     * @param from start date in millis from epoch (tz-independent)
     * @param to end date in millis from epoch (tz-independent)
     */
    public static long daysBetween(long from, long to) {
        long fromStartOfDay = startOfDay(from);
        // Dividing both local midnights by the milliseconds in a day counts calendar days, so
        // 23:00 one evening to 01:00 the next morning gives 1, not 0.
        return startOfDay(to) / 86400000L - fromStartOfDay / 86400000L;
    }

    public static String formatDateTime(long timestamp, Context context) {
        return formatTime(timestamp, context.getString(R.string.date_time_format));
    }

    public static String formatTime(long timestamp, String format) {
        try {
            // SimpleDateFormat is not thread-safe, so a new one is built on each call instead of
            // being shared.
            return new SimpleDateFormat(format).format(new Date(timestamp));
        } catch (Exception e) {
            Timber.i(e, "Error format time, format: %1$s", format);
            // Any failure, such as a malformed pattern, is logged and yields this placeholder, so
            // the result is never null.
            return "???";
        }
    }

    /**
     * Returns null when there is no application context or the timestamp is negative;
     * formatTimeAfterDate swaps the same-day time pattern for the today word and appends the full
     * date-time to every label except the now and last-hour ones.
     */
    public static String formatHistoryDate(long timestamp, boolean formatTimeAfterDate) {
        Context context = RcsApplication.getInstance().getApplicationContext();
        if (context == null) {
            Timber.d("Unable to format timestamp: provided context is null.");
            return null;
        }
        if (timestamp >= 0) {
            // -1 means no pattern resource was chosen; output collects any today or yesterday
            // word.
            int strRes = -1;
            String output = "";
            Calendar calendarNow = new GregorianCalendar();
            // Positive only for past timestamps; a future timestamp gives a negative value and
            // skips both relative labels.
            double minutesBetween = minutesBetween(timestamp, calendarNow.getTimeInMillis());
            if (minutesBetween > 0 && minutesBetween < 1) {
                return context.getString(R.string.history_date_now);
            }
            boolean isLastHour = minutesBetween > 0 && minutesBetween < 60;
            if (isLastHour) {
                // Rounds up, so 90 seconds ago (1.5 minutes) is shown with 2.
                return context.getString(R.string.history_date_last_hour, (int) Math.ceil(minutesBetween));
            }
            Calendar calendarTs = new GregorianCalendar();
            calendarTs.setTimeInMillis(timestamp);
            int calendarTsDayOfYear = calendarTs.get(Calendar.DAY_OF_YEAR);
            int calendarNowDayOfYear = calendarNow.get(Calendar.DAY_OF_YEAR);

            int calendarTsWeekOfYear = calendarTs.get(Calendar.WEEK_OF_YEAR);
            int calendarNowWeekOfYear = calendarNow.get(Calendar.WEEK_OF_YEAR);

            // A timestamp from an earlier calendar year gets the past-year pattern even if it is
            // only a few hours old.
            if (calendarNow.get(Calendar.YEAR) != calendarTs.get(Calendar.YEAR)) {
                strRes = R.string.history_date_past_year_format;
            } else {
                // A different week number, or a day-of-year gap of seven or more, selects the
                // regular pattern.
                if (calendarNowWeekOfYear != calendarTsWeekOfYear
                        || Math.abs(calendarNowDayOfYear - calendarTsDayOfYear) >= 7) {
                    strRes = R.string.history_date_regular_format;
                } else if (calendarNowDayOfYear == calendarTsDayOfYear) {
                    if (!formatTimeAfterDate) {
                        strRes = R.string.history_date_hours_format;
                    } else {
                        output = output + context.getString(R.string.date_today);
                    }
                } else if (calendarNowDayOfYear - 1 == calendarTsDayOfYear) {
                    output = output + context.getString(R.string.date_yesterday);
                } else {
                    // Other days in the current week use the week pattern.
                    strRes = R.string.history_date_week_format;
                }
            }

            if (strRes != -1) {
                output = output + formatTime(timestamp, context.getString(strRes));
            }
            // E.g. a timestamp from yesterday with the flag set becomes the yesterday word, a
            // comma and the full date-time.
            if (formatTimeAfterDate) {
                output += ", " + formatDateTime(timestamp, context);
            }

            return output.trim();
        } else {
            Timber.d("Unable to format timestamp: provided timestamp is null.");
            return null;
        }
    }

    public static boolean isToday(long timestamp) {
        final Calendar calendarNow = new GregorianCalendar();
        Calendar calendarTs = new GregorianCalendar();
        calendarTs.setTimeInMillis(timestamp);
        return isSameDay(calendarNow, calendarTs);

    }

    /**
     * Compares each calendar's own fields, so each is read in its own time zone.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
               cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static boolean isYesterday(long timestamp) {
        final Calendar calendarYesterday = new GregorianCalendar();
        // add rolls the year back when needed, so on the first day of a year this matches the last
        // day of the previous year.
        calendarYesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar calendarTs = new GregorianCalendar();
        calendarTs.setTimeInMillis(timestamp);
        return isSameDay(calendarYesterday, calendarTs);
    }

    public static boolean isSameDayOfTimestamps(long timestampLeft, long timestampRight) {
        final Calendar calendarLeft = new GregorianCalendar();
        calendarLeft.setTimeInMillis(timestampLeft);
        Calendar calendarRight = new GregorianCalendar();
        calendarRight.setTimeInMillis(timestampRight);
        return isSameDay(calendarLeft, calendarRight);
    }

    /**
     * Positive when dt2 is later and fractional, e.g. 90000 ms apart gives 1.5.
     */
    public static double minutesBetween(long dt1, long dt2) {
        return (dt2 - dt1) / (double) 60000;
    }

    /**
     * Week numbers follow the default locale's first-day-of-week and minimal-days rules.
     */
    public static boolean isSameWeek(long timestamp) {
        Calendar calendarNow = new GregorianCalendar();
        Calendar calendarTs = new GregorianCalendar();
        calendarTs.setTimeInMillis(timestamp);
        return calendarNow.get(Calendar.WEEK_OF_YEAR) == calendarTs.get(Calendar.WEEK_OF_YEAR) &&
               calendarNow.get(Calendar.YEAR) == calendarTs.get(Calendar.YEAR);
    }

    /**
     * @param timestamp date-time in millis from epoch (tz-independent)
     * @return start-of-day millis
     */
    private static long startOfDay(long timestamp) {
        // Zeroing the time fields in the default zone yields that day's local midnight.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timestamp);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

}
