/*
 * A request that carries a list of factors in params, on top of what ReqBase holds.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;
import java.util.List;

public class ReqGetScore extends ReqBase {
    private List<ReqFactor> params;

    public void setParams(List<ReqFactor> params) {
        this.params = params;
    }
}
