package com.linecorp.lgcore;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.UUID;

/**
 * The device's push id: made once, when the device registers for push with the game's GCM
 * project, and kept on the device.
 */
public final class LGNpush {
    private static final String TAG = "LGNpush";
    private static final String PREFS = "LGNpush";

    private LGNpush() {
    }

    private static SharedPreferences prefs() {
        return LGResourceUtil.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean registerNPushClient(String gcmProjectNumber) {
        SharedPreferences prefs = prefs();
        // A new id is stored only when the project changes, so registering again for the same
        // project keeps it. The id is the project number, a colon and a random UUID. A null number
        // throws here.
        if (!gcmProjectNumber.equals(prefs.getString("project", null))) {
            prefs.edit().putString("project", gcmProjectNumber)
                    .putString("deviceId", gcmProjectNumber + ":" + UUID.randomUUID()).commit();
        }
        Log.d(TAG, "registered for " + gcmProjectNumber);
        // Returns true whatever commit returned.
        return true;
    }

    /** The push id, or "" before the device has registered. */
    public static String getNPushDeviceId() {
        return prefs().getString("deviceId", "");
    }
}
