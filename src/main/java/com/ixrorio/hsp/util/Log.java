/*
 * Wraps android.util.Log. Verbose, debug, info and warning messages pass only when on() allows
 * them, while errors are always written. Messages go through String.valueOf, so a null message is
 * logged as "null".
 */
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The platform SDK's log: android.util.Log unless the configuration's debug level is "NONE".
 */
public final class Log {
    private Log() {
    }

    /**
     * Logging stays on while no context is set, so messages logged before ResourceUtil.setActivity
     * are kept. After that, the configuration's debug level is checked on every call, so a change
     * takes effect at the next message.
     */
    private static boolean on() {
        return ResourceUtil.getContext() == null
                || !"NONE".equals(HSPConfiguration.getInstance(ResourceUtil.getContext()).getDebugLevel());
    }

    public static void v(String tag, String msg) {
        if (on()) {
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (on()) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (on()) {
            android.util.Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void i(String tag, String msg) {
        if (on()) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (on()) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    /**
     * Errors bypass on() and are logged even at level NONE.
     */
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }
}
