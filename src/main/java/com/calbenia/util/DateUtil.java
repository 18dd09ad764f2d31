/*
 * Date helpers: calendar-day equality in the default time zone, and whether a creation time is
 * still inside a given lifetime.
 */
package com.calbenia.util;

import java.util.Calendar;

public class DateUtil {

    public static boolean isTheSameDay(long now, long before) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(before);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(now);
        // Both fields must match, since the same day-of-year in different years would otherwise
        // compare equal.
        return calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.DAY_OF_YEAR) == day;
    }

    public static boolean isAvailableDateByCreateTime(long duration, long createTime) {
        return System.currentTimeMillis() - createTime < duration;
    }

}
