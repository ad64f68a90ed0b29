/*
 * Immutable value that names one page of pending presents by transaction id, first index and page
 * size; a null txid is rejected when it is built.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

/**
 * A page of pending presents; startIdx is 1-based.
 */
@AutoValue
public abstract class LGPendingListModel {
    public static LGPendingListModel create(String txid, int startIdx, int count) {
        return new AutoValue_LGPendingListModel(txid, startIdx, count);
    }

    public abstract String txid();

    public abstract int startIdx();

    public abstract int count();
}
