package com.linecorp.game.authadapter.android.domain;

import com.google.auto.value.AutoValue;

/**
 * The error entry of a merge result; code 0 means none.
 */
@AutoValue
public abstract class InnerResError {
    /**
     * AutoValue fills code, then message, in the order the accessors are declared.
     */
    public static InnerResError create(int code, String message) {
        return new AutoValue_InnerResError(code, message);
    }

    public abstract int code();

    public abstract String message();
}
