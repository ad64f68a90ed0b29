package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

/**
 * The verify reply: {txid, statusCode, statusMessage, data}.
 */
public class ResGetVerify implements HasData<VerifyData> {
    /**
     * Only data is mapped; the reply's txid, statusCode and statusMessage are not kept.
     */
    private VerifyData data;

    public VerifyData getData() {
        return data;
    }
}
