/*
 * The response to a score write; its data is a single string, read through HasData.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

public class ResSetScore implements HasData<String> {
    private String data;

    public String getData() {
        return data;
    }
}
