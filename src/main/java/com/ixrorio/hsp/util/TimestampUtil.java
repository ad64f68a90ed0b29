/*
 * Reads and writes the date entries kept in the SDK's preference file.
 */
package com.ixrorio.hsp.util;

/**
 * When the version-update notice and the notices were last shown.
 */
public final class TimestampUtil {
    private TimestampUtil() {
    }

    public static String loadLncVersionUpdateTimeStamp() {
        // Empty until the first save. Saved values are yyyyMMdd strings, so comparing them as text
        // puts them in date order.
        return PreferenceUtil.getPreferences().getString("lnc.version.update.timestamp", "");
    }

    public static void saveLncVersionUpdateTimeStamp() {
        PreferenceUtil.savePreference(PreferenceUtil.getPreferences(), "lnc.version.update.timestamp",
                CalendarUtil.getCurrentDateString8());
    }

    public static String loadNoticeTimeStamp() {
        // Returns "0" when no value has been saved.
        return PreferenceUtil.getPreferences().getString("notice.timestamp", "0");
    }
}
