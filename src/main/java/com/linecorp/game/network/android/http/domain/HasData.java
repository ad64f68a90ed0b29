package com.linecorp.game.network.android.http.domain;

/**
 * A reply envelope whose payload is its "data" field.
 */
public interface HasData<T> {
    /**
     * May return null when the reply has no data; makeListener then hands on its absent value.
     */
    T getData();
}
