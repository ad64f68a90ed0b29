package com.linecorp.game.network.android.http.domain;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * One HTTP exchange as the client saw it: the status code (or a client error code) and the
 * reply, or the exception that ended it.
 */
@AutoValue
public abstract class Response {
    /**
     * AutoValue throws NullPointerException if txid or code is null; only the reply and exception
     * may be null.
     */
    public static Response create(String txid, @Nullable HttpResData httpResData, Long code,
            @Nullable Exception exception) {
        return new AutoValue_Response(txid, httpResData, code, exception);
    }

    public abstract String txid();

    @Nullable
    public abstract HttpResData httpResData();

    public abstract Long code();

    @Nullable
    public abstract Exception exception();
}
