package com.linecorp.game.authadapter.android.domain;

/**
 * factor reads 0 when missing, while curScoreBest stays null.
 */
public class InnerScore {
    private int factor;
    private Double curScoreBest;

    public int getFactor() {
        return factor;
    }

    public Double getCurScoreBest() {
        return curScoreBest;
    }
}
