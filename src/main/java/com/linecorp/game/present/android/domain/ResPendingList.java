/*
 * Reply envelope whose data is a PendingList, null when the reply lacks one.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

public class ResPendingList implements HasData<PendingList> {
    private PendingList data;

    public PendingList getData() {
        return data;
    }
}
