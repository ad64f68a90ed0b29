/*
 * Immutable AutoValue ranking request for one factor under a txid: start 1 with count 10 covers
 * the top ten entries.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

/**
 * A ranking page; start is 1-based.
 */
@AutoValue
public abstract class LGGetSortedScoreModel {
    public static LGGetSortedScoreModel create(String txid, int factor, int start, int count) {
        return new AutoValue_LGGetSortedScoreModel(txid, factor, start, count);
    }

    public abstract String txid();

    public abstract int factor();

    public abstract int start();

    public abstract int count();
}
