/*
 * Immutable value with five strings for one log entry: level, error code, message, location and a
 * stability value; AutoValue's generated constructor rejects a null for any of them.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LGNeloModel {
    public static LGNeloModel create(String logLevel, String errorCode, String message, String location, String stabilityValue) {
        return new AutoValue_LGNeloModel(logLevel, errorCode, message, location, stabilityValue);
    }

    public abstract String logLevel();

    public abstract String errorCode();

    public abstract String message();

    public abstract String location();

    public abstract String stabilityValue();
}
