package com.ixrorio.hsp.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the platform screens hand back to the code that opened them.
 */
public final class AppBundle {
    /**
     * ConcurrentHashMap takes no null keys or values, which is why setBundle removes on null.
     */
    private static final Map<String, Object> bundle = new ConcurrentHashMap<String, Object>();

    private AppBundle() {
    }

    /** A null value removes the key. */
    public static void setBundle(String key, Object value) {
        if (value == null) {
            bundle.remove(key);
        } else {
            bundle.put(key, value);
        }
    }

    /**
     * Null when the key was never set or was removed.
     */
    public static Object getBundle(String key) {
        return bundle.get(key);
    }

    public static void removeBundle(String key) {
        bundle.remove(key);
    }
}
