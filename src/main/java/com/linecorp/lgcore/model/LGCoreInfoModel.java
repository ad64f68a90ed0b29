/*
 * Immutable AutoValue record of the app id, country and language codes, phase and channelId;
 * AutoValue rejects null for every field except the @Nullable channelId.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import javax.annotation.Nullable;

@AutoValue
public abstract class LGCoreInfoModel {
    public static LGCoreInfoModel create(String appId, String countryCode, String languageCode, String phase, @Nullable String channelId) {
        return new AutoValue_LGCoreInfoModel(appId, countryCode, languageCode, phase, channelId);
    }

    public abstract String appId();

    public abstract String countryCode();

    public abstract String languageCode();

    public abstract String phase();

    @Nullable
    public abstract String channelId();
}
