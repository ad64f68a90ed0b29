/*
 * Opens the SDK's SharedPreferences files, all in private mode, and writes to them. Writes use
 * commit(), so each one reaches storage before the method returns and blocks the calling thread
 * meanwhile.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.ResourceUtil;

public final class PreferenceUtil {
    private PreferenceUtil() {
    }

    /** The platform SDK's own file. */
    public static SharedPreferences getPreferences() {
        return ResourceUtil.getContext().getSharedPreferences("hsp.preferences", Context.MODE_PRIVATE);
    }

    /** The file of the current game number. */
    public static SharedPreferences getPreferencesWithGameNo() {
        // Each game number gets its own file, so values from different games stay apart.
        // HSPCore.getInstance() and the ResourceUtil context must both be set before this is
        // called.
        return ResourceUtil.getContext().getSharedPreferences("hsp.game." + HSPCore.getInstance().getGameNo(),
                Context.MODE_PRIVATE);
    }

    /** The file named after the app's package. */
    public static SharedPreferences getPreferencesWithPackageNm(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void savePreference(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static void clearPreferences(SharedPreferences prefs) {
        prefs.edit().clear().commit();
    }
}
