package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import javax.annotation.Nullable;

/**
 * What getUserDefaultInfo gathers: friends from start (1-based) by display, the ranking of the factor, the present content.
 */
@AutoValue
public abstract class LGUserDefaultInfoModel {
    /**
     * verifyToken is the only property that may be null. txid and contentId must be set, or
     * AutoValue throws.
     */
    public static LGUserDefaultInfoModel create(String txid, int start, int display, int factor, String contentId, @Nullable String verifyToken) {
        return new AutoValue_LGUserDefaultInfoModel(txid, start, display, factor, contentId, verifyToken);
    }

    public abstract String txid();

    public abstract int start();

    public abstract int display();

    public abstract int factor();

    public abstract String contentId();

    @Nullable
    public abstract String verifyToken();
}
