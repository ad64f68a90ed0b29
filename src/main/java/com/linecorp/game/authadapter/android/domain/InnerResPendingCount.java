package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

/**
 * An answer whose single InnerPendingCount payload is read through HasData and, unlike the list
 * answers, can also be set.
 */
public class InnerResPendingCount extends InnerResBase implements HasData<InnerPendingCount> {
    private InnerPendingCount data;

    public InnerPendingCount getData() {
        return data;
    }

    public void setData(InnerPendingCount data) {
        this.data = data;
    }
}
