/*
 * A request that carries a list of factor-and-score pairs to record, on top of what ReqBase holds.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;
import java.util.List;

public class ReqPutScore extends ReqBase {
    private List<ReqScoreData> params;

    public void setParams(List<ReqScoreData> params) {
        this.params = params;
    }
}
