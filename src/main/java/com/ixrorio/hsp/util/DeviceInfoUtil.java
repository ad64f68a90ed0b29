package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's id for the platform: made once and kept on the device.
 */
public final class DeviceInfoUtil {
    private DeviceInfoUtil() {
    }

    public static String getUdid(Context context) {
        return getUdid(context, false);
    }

    /** @param urlSafe without the dashes */
    public static String getUdid(Context context, boolean urlSafe) {
        // Clearing the app's data removes this file, and a new id is made.
        SharedPreferences prefs = context.getSharedPreferences("hsp.device", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // commit writes before returning, so the id is stored before its first use.
            prefs.edit().putString("udid", udid).commit();
        }
        // The 36-character UUID loses its four dashes and becomes 32 hex digits.
        return urlSafe ? udid.replace("-", "") : udid;
    }
}
