package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

/**
 * A ReqBase request that adds one write-only string field, reqStr.
 */
public class ReqVerifyData extends ReqBase {
    private String reqStr;

    public void setReqStr(String reqStr) {
        this.reqStr = reqStr;
    }
}
