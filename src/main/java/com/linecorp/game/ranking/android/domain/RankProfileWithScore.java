/*
 * Pairs a RankProfile with a best score; the profile is fixed at construction while the score can
 * be replaced.
 */
package com.linecorp.game.ranking.android.domain;

public class RankProfileWithScore {
    private RankProfile profile;
    private Double curScoreBest;

    public RankProfile getProfile() {
        return profile;
    }

    public Double getCurScoreBest() {
        return curScoreBest;
    }

    public void setCurScoreBest(Double curScoreBest) {
        this.curScoreBest = curScoreBest;
    }

    /**
     * The primitive parameter is boxed, so a new instance never starts with a null score; only
     * setCurScoreBest can make it null.
     */
    public RankProfileWithScore(RankProfile profile, double curScoreBest) {
        this.profile = profile;
        this.curScoreBest = curScoreBest;
    }
}
