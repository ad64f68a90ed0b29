package com.linecorp.lgcore.ext;

import com.google.auto.value.AutoValue;
import com.google.common.base.Predicate;

/**
 * A response callback with the game token its request is sent with.
 */
@AutoValue
public abstract class PredicateAndGameToken<T> {
    /**
     * AutoValue throws NullPointerException for a null predicate or token, so both are always
     * present.
     */
    public static <T> PredicateAndGameToken<T> create(Predicate<T> predicate, String gameToken) {
        return new AutoValue_PredicateAndGameToken<T>(predicate, gameToken);
    }

    public abstract Predicate<T> predicate();

    public abstract String gameToken();
}
