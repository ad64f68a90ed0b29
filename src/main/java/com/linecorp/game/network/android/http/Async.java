package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

/**
 * Waits a bounded time for a value. A value ready in time is handed to the decision callback and
 * returned; a later one is handed to the callback when it comes, and meanwhile the cached value
 * is returned. A value the callback accepts is written to the cache.
 */
public class Async {
    private static final String TAG = "Async";

    @Nullable
    private final CacheManager cacheManager;
    private final ExecutorService ex;
    private final long timeout;

    public Async(@Nullable CacheManager cacheManager, ExecutorService ex, long timeout) {
        this.cacheManager = cacheManager;
        this.ex = ex;
        this.timeout = timeout;
    }

    /**
     * @param fallback returned when nothing came in time and nothing is cached
     * @param waitMillis the wait for this call, or null for the default
     */
    @Nullable
    public <V> V req(Callable<Future<V>> makeFuture, @Nullable final String cacheKey,
            final CacheDecisionCallback<V> decide, Class<V> klass, @Nullable V fallback,
            @Nullable Long waitMillis) {
        // If makeFuture itself throws, nothing is delivered later, and the result comes from the
        // cache or the fallback.
        Future<V> started = null;
        try {
            started = makeFuture.call();
            // The caller's thread blocks up to waitMillis, or timeout when that is null. An
            // on-time value, even null, is returned as is and never replaced.
            final V value = started.get(waitMillis != null ? waitMillis : timeout, TimeUnit.MILLISECONDS);
            // An on-time value is delivered on the caller's thread, a late one on a pool thread.
            deliver(cacheKey, decide, value);
            return value;
        } catch (TimeoutException e) {
            Log.d(TAG, "no value in time, it will be delivered later. key:" + cacheKey);
            final Future<V> future = started;
            // The future keeps running. This task waits for it without limit, so the callback can
            // fire after req has returned.
            ex.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        deliver(cacheKey, decide, future.get());
                    } catch (Exception e2) {
                        Log.e(TAG, "the late value failed.", e2);
                    }
                }
            });
        } catch (Exception e) {
            // Other failures, such as an execution error or an interruption, get no late delivery.
            Log.e(TAG, "the value failed.", e);
        }
        // Reached only when no value came in time, so the cache holds what an earlier accepted
        // value left.
        V cached = null;
        if (cacheManager != null && cacheKey != null) {
            cached = cacheManager.readLocalCachingData(cacheKey, klass);
        }
        return cached != null ? cached : fallback;
    }

    private <V> void deliver(@Nullable String cacheKey, CacheDecisionCallback<V> decide, V value) {
        // recv runs first, so the callback sees every value even without a cache or key.
        if (decide.recv(value) && cacheManager != null && cacheKey != null) {
            cacheManager.writeLocalCachingData(cacheKey, value);
        }
    }
}
