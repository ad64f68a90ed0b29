package com.linecorp.lgcore;

/**
 * Receives the asynchronous result of an LGCore call.
 */
public interface Callback<T> {
    void call(T result);
}
