package com.linecorp.game.authadapter.android.domain;

/**
 * curScoreBest is boxed and stays null when the answer omits it.
 */
public class InnerScoreWithId {
    private String mid;
    private Double curScoreBest;

    public String getMid() {
        return mid;
    }

    public Double getCurScoreBest() {
        return curScoreBest;
    }
}
