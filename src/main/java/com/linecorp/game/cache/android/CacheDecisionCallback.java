package com.linecorp.game.cache.android;

/**
 * Async calls this with each value, whether it came on time or late.
 */
public interface CacheDecisionCallback<V> {
    /**
     * @return true when the value is worth keeping in the cache
     */
    boolean recv(V value);
}
