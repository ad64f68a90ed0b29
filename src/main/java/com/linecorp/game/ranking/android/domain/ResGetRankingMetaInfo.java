/*
 * A response whose data is a list of ranking meta info entries, read through the HasData
 * interface.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import java.util.List;

public class ResGetRankingMetaInfo implements HasData<List<RankingMetaInfo>> {
    private List<RankingMetaInfo> data;

    public List<RankingMetaInfo> getData() {
        return data;
    }
}
