package com.linecorp.game.ranking.android.domain;

/**
 * A ranking factor whose score is asked for.
 */
public class ReqFactor {
    private int factor;

    /**
     * factor is fixed once built; there is no setter.
     */
    public ReqFactor(int factor) {
        this.factor = factor;
    }

    public int getFactor() {
        return factor;
    }
}
