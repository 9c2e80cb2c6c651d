/*
 * Formats millisecond timestamps or Dates with SimpleDateFormat patterns in the default locale and
 * time zone, and truncates a timestamp to local midnight.
 */
package com.youku.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String DEFAULT_SIMPLE_DATE_PARSE = "yyyy-MM-dd";

    public static final String DEFAULT_SIMPLE_DATE_TIME_PARSE = "yyyy-MM-dd HH:mm";

    public static final String DEFAULT_SIMPLE_DATE_PARSE_ZH = "yyyy年MM月dd日";

    public static final String DEFAULT_SIMPLE_DATE_TIME_PARSE_ZH = "MM月dd日 HH:mm";

    public static String formatDate(Date date, String pattern) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and must not be
        // shared across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatDate(long millis) {
        return formatDate(millis, DEFAULT_SIMPLE_DATE_TIME_PARSE);
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String getDateTimeByMillisecond(String millis, String pattern) {
        // millis is a decimal string of epoch milliseconds; non-numeric text throws
        // NumberFormatException.
        return formatDate(Long.parseLong(millis), pattern);
    }

    public static Date getDateWithoutTimes(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Clearing hour, minute, second and millisecond in the default time zone yields the start
        // of that local day, so 15:42 becomes 00:00 of the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
