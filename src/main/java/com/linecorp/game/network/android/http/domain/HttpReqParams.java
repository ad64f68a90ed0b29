/*
 * Collects the query parameters, headers and body of one request as plain mutable fields.
 */
package com.linecorp.game.network.android.http.domain;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * What a request carries: query parameters, headers and the body.
 */
public class HttpReqParams {
    /**
     * Starts as an empty map, so callers can add to getParams() at once; headers and entity start
     * null.
     */
    private Map<String, String> params = new HashMap<String, String>();
    @Nullable
    private Map<String, String> headers;
    @Nullable
    private String entity;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes to it reach the request.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Nullable
    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }
}
