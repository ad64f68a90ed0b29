package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The answers of an aggregated request, by request key (getProfile, getFriends, getScores, ...,
 * and "error"). The error instance holds only the error of an expired access token.
 */
@AutoValue
public abstract class MergeData {
    public static final MergeData empty_instance =
            new AutoValue_MergeData(Collections.<String, Object>emptyMap(), false);

    public static MergeData create(Map<String, Object> raw) {
        // Copies raw first, so later changes to the caller's map do not reach data().
        return new AutoValue_MergeData(Collections.unmodifiableMap(new HashMap<String, Object>(raw)), false);
    }

    public static MergeData createErrorInstance(Map<String, Object> raw) {
        // ImmutableMap rejects null values, so raw must hold a non-null "error" entry.
        return new AutoValue_MergeData(ImmutableMap.of("error", raw.get("error")), true);
    }

    public abstract Map<String, Object> data();

    public abstract boolean error();
}
