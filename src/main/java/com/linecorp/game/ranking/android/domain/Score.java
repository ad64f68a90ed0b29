package com.linecorp.game.ranking.android.domain;

/**
 * The member's best score under a factor.
 */
public class Score {
    private int factor;
    /**
     * Boxed, so it can be null, and unboxing it then throws NullPointerException.
     */
    private Double curScoreBest;

    public int getFactor() {
        return factor;
    }

    public Double getCurScoreBest() {
        return curScoreBest;
    }
}
