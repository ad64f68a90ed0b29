package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import java.util.List;

/**
 * An answer whose HasData payload is a list of InnerRankingMetaInfo; there is no setter, so data
 * stays null unless filled.
 */
public class InnerResGetRankingMetaInfo extends InnerResBase implements HasData<List<InnerRankingMetaInfo>> {
    private List<InnerRankingMetaInfo> data;

    public List<InnerRankingMetaInfo> getData() {
        return data;
    }
}
