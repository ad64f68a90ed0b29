/*
 * Pairs a ranking factor with an access token; ReqGetScores carries one as its single param.
 */
package com.linecorp.game.ranking.android.domain;

public class ReqFactorWithToken {
    private int factor;
    private String accessToken;

    public ReqFactorWithToken(int factor, String accessToken) {
        this.factor = factor;
        this.accessToken = accessToken;
    }
}
