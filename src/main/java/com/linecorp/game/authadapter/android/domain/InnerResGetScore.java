package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import java.util.List;

/**
 * An answer whose HasData payload is a list of InnerScore; data stays null unless filled.
 */
public class InnerResGetScore extends InnerResBase implements HasData<List<InnerScore>> {
    private List<InnerScore> data;

    public List<InnerScore> getData() {
        return data;
    }
}
