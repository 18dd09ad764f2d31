/*
 * Formats durations as text: whole seconds become a compact 'h m s' string, and milliseconds
 * become a clock-style string.
 */
package com.sydeto.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    private static SimpleDateFormat hdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat mdf = new SimpleDateFormat("mm:ss", Locale.getDefault());

    /**
     * For example, 3725 gives hour 1, minute 2, second 5, which is '1h 2m 5s'. 65 gives '1m 5s',
     * so leading zero units are dropped.
     */
    public static String secondsToTimeStr(long seconds) {
        long hour = seconds / 60 / 60;
        long minute = (seconds - hour * 60 * 60) / 60;
        long second = seconds - hour * 60 * 60 - minute * 60;

        String timeStr = "";

        if (hour > 0) {
            timeStr = hour + "h " + minute + "m " + second + "s";
        } else if (minute > 0) {
            timeStr = minute + "m " + second + "s";
        } else {
            timeStr = second + "s";
        }

        return timeStr;
    }

    public static String millisecondsToTimeStr(long time) {
        // Setting GMT makes the formatters treat the value as a duration, not a local time of day.
        // The shared formatters are changed on each call.
        hdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        mdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // Below one hour (3600000 ms) the hour field is left out, so 90000 gives '01:30'.
        return time < 3600000 ? mdf.format(time) : hdf.format(time);
    }

}
