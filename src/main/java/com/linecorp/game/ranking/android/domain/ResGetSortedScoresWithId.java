/*
 * A response whose data lists members' best scores with their ids in ranking order, read through
 * HasData.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import java.util.List;

public class ResGetSortedScoresWithId implements HasData<List<ScoreWithId>> {
    private List<ScoreWithId> data;

    public List<ScoreWithId> getData() {
        return data;
    }
}
