/*
 * Immutable value that holds the device id to register for push; a null id is rejected.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LGPushRegisterModel {
    public static LGPushRegisterModel create(String deviceId) {
        return new AutoValue_LGPushRegisterModel(deviceId);
    }

    public abstract String deviceId();
}
