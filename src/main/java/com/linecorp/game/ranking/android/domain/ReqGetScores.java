/*
 * A request that carries one factor-and-token pair as its param, on top of ReqBase.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

public class ReqGetScores extends ReqBase {
    private ReqFactorWithToken param;

    public void setParam(ReqFactorWithToken param) {
        this.param = param;
    }
}
