package com.linecorp.game.ranking.android.domain;

/**
 * A member's best score, in ranking order.
 */
public class ScoreWithId {
    private String mid;
    /**
     * Boxed like Score's; check for null before unboxing it to double.
     */
    private Double curScoreBest;

    public String getMid() {
        return mid;
    }

    public Double getCurScoreBest() {
        return curScoreBest;
    }
}
