/*
 * One factor and the score to record under it, sent in ReqPutScore's list.
 */
package com.linecorp.game.ranking.android.domain;

public class ReqScoreData {
    private int factor;
    private long score;

    public ReqScoreData(int factor, long score) {
        this.factor = factor;
        this.score = score;
    }
}
