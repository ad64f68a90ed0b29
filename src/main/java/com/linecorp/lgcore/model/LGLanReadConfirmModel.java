package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

/**
 * A notice the member has read, with "OK" or another NotificationReadResult name.
 */
@AutoValue
public abstract class LGLanReadConfirmModel {
    /**
     * AutoValue throws NullPointerException on a null result; the name itself is not checked
     * against anything.
     */
    public static LGLanReadConfirmModel create(long noticeId, String result) {
        return new AutoValue_LGLanReadConfirmModel(noticeId, result);
    }

    public abstract long noticeId();

    public abstract String result();
}
