/*
 * Reply envelope whose data is a PendingCount, null when the reply lacks one.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

public class ResPendingCount implements HasData<PendingCount> {
    private PendingCount data;

    public PendingCount getData() {
        return data;
    }
}
