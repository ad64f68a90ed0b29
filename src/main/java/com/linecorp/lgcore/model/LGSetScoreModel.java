/*
 * Immutable value with a transaction id and the scores to set, each with its factor type; the list
 * passed in is kept as it is and is not copied.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import java.util.List;

@AutoValue
public abstract class LGSetScoreModel {
    public static LGSetScoreModel create(String txid, List<ReqScoreDataWithFactorType> inputScoreWithFactorType) {
        return new AutoValue_LGSetScoreModel(txid, inputScoreWithFactorType);
    }

    public abstract String txid();

    public abstract List<ReqScoreDataWithFactorType> inputScoreWithFactorType();
}
