package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import java.util.List;

/**
 * An answer whose HasData payload is a list of InnerScoreWithId; with no setter, data stays null
 * unless filled.
 */
public class InnerResGetSortedScoresWithId extends InnerResBase implements HasData<List<InnerScoreWithId>> {
    private List<InnerScoreWithId> data;

    public List<InnerScoreWithId> getData() {
        return data;
    }
}
