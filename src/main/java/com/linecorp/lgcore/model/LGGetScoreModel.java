/*
 * Immutable AutoValue request that pairs a txid with its ReqFactor list; AutoValue rejects null
 * for either.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import java.util.List;

@AutoValue
public abstract class LGGetScoreModel {
    public static LGGetScoreModel create(String txid, List<ReqFactor> listFactor) {
        return new AutoValue_LGGetScoreModel(txid, listFactor);
    }

    public abstract String txid();

    public abstract List<ReqFactor> listFactor();
}
