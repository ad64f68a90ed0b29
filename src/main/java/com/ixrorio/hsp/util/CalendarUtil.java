/*
 * Formats the current date in the default time zone. Locale.US keeps the digits ASCII whatever the
 * device locale.
 */
package com.ixrorio.hsp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CalendarUtil {
    private CalendarUtil() {
    }

    /** Today as yyyyMMdd. */
    public static String getCurrentDateString8() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
