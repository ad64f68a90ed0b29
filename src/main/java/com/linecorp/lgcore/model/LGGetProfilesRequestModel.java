/*
 * Immutable AutoValue holder of a list of member mids; AutoValue rejects a null list.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import java.util.List;

@AutoValue
public abstract class LGGetProfilesRequestModel {
    public static LGGetProfilesRequestModel create(List<String> mids) {
        return new AutoValue_LGGetProfilesRequestModel(mids);
    }

    public abstract List<String> mids();
}
