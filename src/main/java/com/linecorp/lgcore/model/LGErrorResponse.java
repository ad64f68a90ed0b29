package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

/**
 * The error a listener call reports; the game reads its "code".
 */
@AutoValue
public abstract class LGErrorResponse {
    /**
     * code is a plain int. AutoValue rejects a null message.
     */
    public static LGErrorResponse create(int code, String message) {
        return new AutoValue_LGErrorResponse(code, message);
    }

    public abstract int code();

    public abstract String message();
}
