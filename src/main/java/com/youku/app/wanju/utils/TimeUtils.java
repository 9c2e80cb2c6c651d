package com.youku.app.wanju.utils;

import com.youku.base.util.DateUtil;

import java.util.Locale;

public class TimeUtils {

    /**
     * Milliseconds as "mm:ss".
     */
    public static String parseToVideoTime(long millis) {
        return formatTimeForHistory(millis / 1000);
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTimeForHistory(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * A server time in seconds as "yyyy-MM-dd".
     */
    public static String getStringFormat(long seconds) {
        return DateUtil.formatDate(seconds * 1000L, DateUtil.DEFAULT_SIMPLE_DATE_PARSE);
    }

    /**
     * A server time in seconds as "MM月dd日 HH:mm".
     */
    public static String getChineseDateFormat(long seconds) {
        return DateUtil.formatDate(seconds * 1000L, DateUtil.DEFAULT_SIMPLE_DATE_TIME_PARSE_ZH);
    }
}
