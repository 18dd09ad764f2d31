/*
 * Pins the two text formats of TimeUtil: secondsToTimeStr with h, m and s units that drop leading
 * zero units, and millisecondsToTimeStr as mm:ss below an hour and hh:mm:ss from an hour.
 */
package com.sydeto.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeUtilTest {

    @Test
    public void secondsAreShownWithoutLeadingZeroUnits() {
        // 3725 s is 1 h, 2 min and 5 s.
        assertEquals("1h 2m 5s", TimeUtil.secondsToTimeStr(3725));
        assertEquals("2m 5s", TimeUtil.secondsToTimeStr(125));
        assertEquals("0s", TimeUtil.secondsToTimeStr(0));
    }

    @Test
    public void millisecondsShowMinutesUnderAnHourAndHoursFromThere() {
        assertEquals("00:00", TimeUtil.millisecondsToTimeStr(0));
        assertEquals("02:05", TimeUtil.millisecondsToTimeStr(125000));
        assertEquals("01:02:05", TimeUtil.millisecondsToTimeStr(3725000));
    }
}
