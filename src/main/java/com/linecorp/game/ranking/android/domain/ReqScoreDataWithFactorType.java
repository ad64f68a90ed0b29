package com.linecorp.game.ranking.android.domain;

/**
 * A score to record under a factor; the factor type is for the game only and is not sent.
 */
public class ReqScoreDataWithFactorType {
    private int factor;
    private String factorType;
    /**
     * A long here, while the answers carry curScoreBest as a boxed Double.
     */
    private long score;

    public ReqScoreDataWithFactorType(int factor, String factorType, long score) {
        this.factor = factor;
        this.factorType = factorType;
        this.score = score;
    }

    public int getFactor() {
        return factor;
    }

    public String getFactorType() {
        return factorType;
    }

    public long getScore() {
        return score;
    }
}
