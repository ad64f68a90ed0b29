/*
 * Formats the device's current UTC offset as text.
 */
package com.ixrorio.hsp.util;

import java.util.TimeZone;

public final class TimeZoneUtil {
    private TimeZoneUtil() {
    }

    /** The device's offset from UTC, such as "UTC+09:00". */
    public static String getUTCTimeZoneString() {
        // The offset at the current instant includes daylight saving. For example, -210 minutes
        // gives "UTC-03:30".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(java.util.Locale.US, "UTC%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
                Math.abs(minutes) % 60);
    }
}
