/*
 * Small null helpers and a call logger. notNull swaps in a fallback, assertNotNull throws
 * NullPointerException on null, optional wraps a value in a Guava Optional, and logParams writes
 * name=value pairs through the SDK Log.
 */
package com.linecorp.game.commons.android;

import com.google.common.base.Optional;

import javax.annotation.Nullable;

public final class LGEnsure {
    private LGEnsure() {
    }

    /**
     * Logs a call with its parameters given as name, value, name, value, ...
     */
    public static void logParams(String tag, String method, Object... namesAndValues) {
        StringBuilder sb = new StringBuilder(method).append("(");
        // The condition i + 1 < length stops at the last full pair, so an odd trailing name is
        // dropped: ("f", "a", 1, "b") logs "f(a=1)".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            sb.append(i == 0 ? "" : ", ").append(namesAndValues[i]).append("=").append(namesAndValues[i + 1]);
        }
        Log.d(tag, sb.append(")").toString());
    }

    public static <T> T notNull(@Nullable T value, T fallback) {
        return value != null ? value : fallback;
    }

    public static <T> T assertNotNull(@Nullable T value) {
        if (value == null) {
            throw new NullPointerException("unexpected null");
        }
        return value;
    }

    public static <T> Optional<T> optional(@Nullable T value) {
        return Optional.fromNullable(value);
    }
}
