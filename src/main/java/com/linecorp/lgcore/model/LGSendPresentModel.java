/*
 * Immutable value for sending one present: the transaction id, the content and the receiving user,
 * none of which may be null.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LGSendPresentModel {
    public static LGSendPresentModel create(String txid, String contentId, String toUser) {
        return new AutoValue_LGSendPresentModel(txid, contentId, toUser);
    }

    public abstract String txid();

    public abstract String contentId();

    public abstract String toUser();
}
