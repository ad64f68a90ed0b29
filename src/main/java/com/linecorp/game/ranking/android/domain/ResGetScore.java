/*
 * A response whose data holds the member's best score for each factor, read through HasData.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import java.util.List;

public class ResGetScore implements HasData<List<Score>> {
    private List<Score> data;

    public List<Score> getData() {
        return data;
    }
}
