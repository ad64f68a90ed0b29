/*
 * Pairs a mid with a display name, both fixed in the constructor since no setters exist.
 */
package com.linecorp.game.ranking.android.domain;

public class RankProfile {
    private String mid;
    private String displayName;

    public RankProfile(String mid, String displayName) {
        this.mid = mid;
        this.displayName = displayName;
    }

    public String getMid() {
        return mid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
