/*
 * Immutable holder for one transaction id, which must not be null.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LGTxidModel {
    public static LGTxidModel create(String txid) {
        return new AutoValue_LGTxidModel(txid);
    }

    public abstract String txid();
}
