/*
 * Reads the extra profile fields from the server's JSON once, at construction, and keeps them
 * unchangeable.
 */
package com.ixrorio.hsp;

import org.json.JSONObject;

/**
 * More of a member's profile: its words of the day and gender.
 */
public class HSPDetailedProfile {
    public enum HSPGender {
        HSP_GENDER_UNKNOWN, HSP_GENDER_MALE, HSP_GENDER_FEMALE
    }

    private final String todayWords;
    private final HSPGender gender;

    HSPDetailedProfile(JSONObject o) {
        todayWords = o.optString("todayWords");
        String g = o.optString("gender");
        // Only the exact codes "M" and "F" map to a gender; lower case, any other value or a
        // missing field give UNKNOWN.
        gender = "M".equals(g) ? HSPGender.HSP_GENDER_MALE : "F".equals(g) ? HSPGender.HSP_GENDER_FEMALE
                : HSPGender.HSP_GENDER_UNKNOWN;
    }

    public String getTodayWords() {
        return todayWords;
    }

    public HSPGender getGender() {
        return gender;
    }
}
