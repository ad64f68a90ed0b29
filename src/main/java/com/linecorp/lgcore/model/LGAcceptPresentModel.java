/*
 * Immutable AutoValue pair of txid and presentId, with equals and hashCode generated from both.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LGAcceptPresentModel {
    public static LGAcceptPresentModel create(String txid, String presentId) {
        return new AutoValue_LGAcceptPresentModel(txid, presentId);
    }

    public abstract String txid();

    public abstract String presentId();
}
