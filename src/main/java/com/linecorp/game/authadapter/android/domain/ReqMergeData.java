/*
 * Describes one call inside a merge: a method, JSON body and headers, and the queries as one
 * prebuilt string. It is write-only, with no getters, and any field left unset stays null.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonObject;

/**
 * One request inside a merge call.
 */
public class ReqMergeData {
    private String method;
    private JsonObject body;
    private JsonObject headers;
    private String queries;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBody(JsonObject body) {
        this.body = body;
    }

    public void setHeaders(JsonObject headers) {
        this.headers = headers;
    }

    public void setQueries(String queries) {
        this.queries = queries;
    }
}
