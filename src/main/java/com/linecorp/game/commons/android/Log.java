/*
 * Forwards to android.util.Log behind a single volatile switch that all threads see. setDebugLevel
 * turns output off only for "NONE"; any other level, null included, turns it back on.
 */
package com.linecorp.game.commons.android;

/**
 * The game SDK's log: android.util.Log behind the level that LGCore sets ("NONE" silences it).
 */
public final class Log {
    private static volatile boolean enabled = true;

    private Log() {
    }

    public static void setDebugLevel(String tag, String level) {
        enabled = !"NONE".equals(level);
        // This line goes straight to android.util.Log, so it appears even when the level just set
        // is "NONE".
        android.util.Log.i(tag, "log level: " + level);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" before it is handed on.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (enabled) {
            android.util.Log.e(tag, String.valueOf(msg), t);
        }
    }
}
