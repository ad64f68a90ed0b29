package com.linecorp.game.commons.android;

import com.google.common.base.Predicate;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

/**
 * Keeps the value it is applied to in the given reference.
 */
public class LGSetRefOnApply<T> implements Predicate<T> {
    /**
     * The most recent applied value wins, null included.
     */
    private final AtomicReference<T> ref;

    public LGSetRefOnApply(AtomicReference<T> ref) {
        this.ref = ref;
    }

    @Override
    public boolean apply(@Nullable T input) {
        ref.set(input);
        // Always true, so whatever filters by this predicate keeps every element.
        return true;
    }
}
