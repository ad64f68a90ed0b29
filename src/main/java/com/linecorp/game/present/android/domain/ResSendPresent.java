/*
 * Reply envelope for sending a present; its data is a single string.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

public class ResSendPresent implements HasData<String> {
    private String data;

    public String getData() {
        return data;
    }
}
