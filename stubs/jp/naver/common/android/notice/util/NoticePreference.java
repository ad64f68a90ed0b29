/*
 * Stand-in for the LINE notice SDK (not product code): what the SDK keeps on the device.
 */
package jp.naver.common.android.notice.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class NoticePreference {
    private static SharedPreferences prefs;

    private NoticePreference() {
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("line_notice", Context.MODE_PRIVATE);
    }

    public static void remove(String key) {
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }
}
