/*
 * Wraps a CacheManager with an executor so a value can be computed in the background and handed to
 * Async together with a cache key and a timeout. callFunction turns the computation into a
 * Future-producing task and supplies a callback that delivers each received value to the caller on
 * the executor. getData and setData pass straight through to the cache manager, and dispose shuts
 * the executor down.
 */
package com.linecorp.game.cache.android;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.Async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CacheHelper {
    @Nonnull
    private static final String TAG = CacheHelper.class.getName();

    private CacheManager cacheManager;
    /**
     * A cached pool, so each submitted task gets an idle or new thread; both the computation and
     * callback delivery run here.
     */
    private final ExecutorService ex = LGEnsure.assertNotNull(Executors.newCachedThreadPool());
    private long timeout = 1000;

    public CacheHelper(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public CacheHelper(CacheManager cacheManager, long timeout) {
        this.cacheManager = cacheManager;
        this.timeout = timeout;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public static interface CacheHelperCallback<V> {
        public void call(@Nullable V p);
    }

    @CheckForNull
    public <V> V callFunction(String cache_key, final Class<V> klass,
            final Callable<V> make_value, final CacheHelperCallback<V> clbk) {

        // Submission happens only when Async calls this, so the computation starts then and not
        // before.
        Callable<Future<V>> make_future = new Callable<Future<V>>() {
            @Override
            public Future<V> call() throws Exception {
                return ex.submit(make_value);
            }
        };
        return new Async(cacheManager, ex, timeout).req(make_future, cache_key,
                new CacheDecisionCallback<V>() {
                    @Override
                    public boolean recv(V p) {
                        // The caller's callback runs on the executor, so it does not block the
                        // thread delivering p.
                        ex.submit(new Runnable() {
                            @Override
                            public void run() {
                                clbk.call(p);
                            }
                        });
                        return p != null;
                    }
                }, klass, null, null);
    }

    public <V> V getData(String key, Class<V> type) {
        return cacheManager.readLocalCachingData(key, type);
    }

    public void setData(String key, Object value) {
        cacheManager.writeLocalCachingData(key, value);
    }

    public void dispose() {
        // After shutdown, the submits in callFunction throw RejectedExecutionException.
        ex.shutdown();
    }
}
