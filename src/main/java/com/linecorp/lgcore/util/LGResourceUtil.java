package com.linecorp.lgcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCoreApplication;

import javax.annotation.Nullable;

/**
 * The application and the current activity, for the parts of the SDK that have no context.
 */
public final class LGResourceUtil {
    private static final String TAG = "LGResourceUtil";
    @Nullable
    private static Context context;
    @Nullable
    private static Activity activity;

    private LGResourceUtil() {
    }

    public static void initialize(Context ctx) {
        // Holds the application context, never the activity, so this static field keeps no
        // activity alive.
        context = ctx.getApplicationContext();
    }

    public static void setActivity(Activity act) {
        // Kept as given; it still points at an activity after that activity ends, until replaced.
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return context;
    }

    /** The application, which the manifest names as an LGCoreApplication. */
    public static LGCoreApplication getApplication() {
        // Null before initialize; throws ClassCastException if the application is not an
        // LGCoreApplication.
        return (LGCoreApplication) context;
    }

    /** A meta-data value of the application in the manifest, or null. */
    @Nullable
    public static String getMetaDataWithKey(String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData != null ? info.metaData.get(key) : null;
            // Numbers in the manifest come back as their decimal string.
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no application info", e);
            return null;
        }
    }
}
