/*
 * Caches JSON-serializable values in two layers: an in-memory cache that drops entries 60 seconds
 * after last access, backed by a SharedPreferences file. Writes update memory at once and are
 * queued in waiting_write. A background thread started by the constructor wakes every 5 seconds,
 * takes and clears the queue, and saves each value as JSON. Reads hit memory first and fall back
 * to parsing the stored text; per-key work is serialized by locking on the interned key, and sync
 * blocks until a writer pass ends.
 */
package com.linecorp.game.cache.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AsyncCacheManager implements CacheManager {
    private static final String TAG = "AsyncCacheManager";
    private static final int IN_MEMORY_CACHE_EXPIRE_DELAY_s = 60;
    private static final int ASYNC_WRITER_PERIOD_s = 5;

    private SharedPreferences prefs;
    private static final String LocalCachingDataPrefix = "LocalCacheManager";

    /**
     * Holds deserialized objects, or JsonNull.INSTANCE for a stored null, since a Guava Cache
     * cannot hold null values.
     */
    private final Cache<String, Object> inmem_cache = CacheBuilder.newBuilder().expireAfterAccess(IN_MEMORY_CACHE_EXPIRE_DELAY_s, TimeUnit.SECONDS).build();
    /**
     * Keys written since the last flush with their latest value; the writer thread copies and
     * clears it under its own monitor.
     */
    private final Cache<String, Object> waiting_write = CacheBuilder.newBuilder().build();
    private Object signal_safe_point = new Object();
    /** Writer passes ended, guarded by signal_safe_point. */
    private long passes = 0;

    @Nonnull
    private Gson gson = new Gson();
    /**
     * Shared by all instances; it stays null if the lookup fails, and the writer then falls back
     * to commit.
     */
    @Nullable
    private static Method apply_method;

    AsyncCacheManager(Context context) {
        LGEnsure.logParams(TAG, "new AsyncCacheManager", "context", context);

        this.prefs = LGEnsure.assertNotNull(context.getSharedPreferences(LocalCachingDataPrefix, Context.MODE_PRIVATE));
        new AsyncCacheWriterThread().start();

        try {
            apply_method = getApplyMethod();
        } catch (Exception e) {
            Log.d(TAG, "failed to get the SharedPreferences.Editor#apply method.");
        }
    }

    /**
     * Looks up SharedPreferences.Editor#apply by reflection, throwing if the class or method is
     * absent.
     */
    public Method getApplyMethod() throws ClassNotFoundException, SecurityException, NoSuchMethodException {
        Class<?> spe = Class.forName("android.content.SharedPreferences$Editor");
        return spe.getMethod("apply");
    }

    @Override
    @Nullable
    public  <T> T readLocalCachingData(String cacheKey, Class<T> clazz) {
        // makeCacheKey returns an interned string, so every caller with the same cacheKey locks
        // the same object and reads and writes of one key never interleave.
        final String key = makeCacheKey(cacheKey);
        synchronized (key) { // [memo] assign unique_string to key
            Object response = null;
            Object cached = inmem_cache.getIfPresent(key);
            if (cached != null) {
                Log.d(TAG, "read through in memory cache for key: " + key);
                // A cached JsonNull means null was written, so null is returned without reading
                // storage; clazz.cast throws ClassCastException if the cached object is of another
                // type.
                response = cached != JsonNull.INSTANCE ? clazz.cast(cached) : null;
            }
            else {
                Log.d(TAG, "read through shared preferences for key: " + key);
                String text = prefs.getString(key, "");
                Log.d(TAG, "raw data:(key=>" + key + "): " + text);
                // A missing key gives the empty default and a null result, as does unparsable
                // text, which is logged.
                if (text != null && text.length() > 0) {
                    try {
                        response = gson.fromJson(text, clazz);
                    }
                    catch (JsonSyntaxException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                // Only non-null results are cached, so a missing or null entry is read from
                // storage again on each call.
                if (response != null) {
                    inmem_cache.put(key, response);
                }
            }
            return (T)response;
        }
    }

    @Override
    public <T> void writeLocalCachingData(String cacheKey, @Nullable T towrite) {
        final String key = makeCacheKey(cacheKey);
        synchronized (key) { // [memo] assign unique_string to key
            Object from_cache = inmem_cache.getIfPresent(key);
            // A null is kept as JSON null, which reads back as null. Skips writes equal to the
            // cached value, but not the cached object itself, which the caller may have changed.
            Object value = towrite != null ? towrite : JsonNull.INSTANCE;
            if (from_cache != null && from_cache != value && value.equals(from_cache)) {
                return ;
            }

            inmem_cache.put(key, value);

            // Guarded because the writer thread copies and clears this cache as one step.
            synchronized(waiting_write) {
                waiting_write.put(key, value);
            }
        }
    }

    private String makeCacheKey(String key) {
        // For example key score gives LocalCacheManager_score; intern makes equal strings one
        // object so they can serve as locks.
        return (LocalCachingDataPrefix + "_" + key).intern();
    }

    @Override
    public void sync() throws InterruptedException {
        // Records the pass count and waits until it changes, that is until at least one writer
        // pass ends after this call; the loop repeats on spurious wakeups.
        synchronized (signal_safe_point) {
            long pass = passes;
            while (pass == passes) {
                signal_safe_point.wait();
            }
        }
    }

    private class AsyncCacheWriterThread extends Thread {
        private static final String TAG = AsyncCacheManager.TAG + "#AsyncWriter";

        private final Gson gson = new Gson();

        @Override
        public void run() {
            while (true) {
                try {
                    // An interrupt only cuts the sleep short; the loop keeps running.
                    sleep(ASYNC_WRITER_PERIOD_s*1000);
                }
                catch (InterruptedException e) {}

                // copy waiting_write cache map
                Map<String, Object> view;
                // Copy and clear happen under one lock, so each queued value lands either in this
                // snapshot or in the next one.
                synchronized (waiting_write) {
                    view = ImmutableMap.copyOf(waiting_write.asMap());
                    waiting_write.invalidateAll();
                }

                // start writing to shared preferences
                for (Map.Entry<String, Object> e : view.entrySet()) {
                    String key = e.getKey();
                    Object towrite = e.getValue();

                    // A key written again after the snapshot is skipped, since its newer value
                    // will be saved on the next pass.
                    if (waiting_write.getIfPresent(key) != null) {
                        Log.d(TAG,  "skipping writing cache for key: " + key + " (new value appeared)");
                        continue;
                    }

                    Log.d(TAG, "writing cache for key: " + key);

                    String text;
                    try {
                        text = gson.toJson(towrite);
                    } catch (RuntimeException ex) {
                        Log.e(TAG, "failed to write cache for key: " + key, ex);
                        continue;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(key, text);

                    // apply exists from API level 9 and saves asynchronously; commit saves
                    // synchronously and is used when apply was not found or its reflective call
                    // fails.
                    if (Build.VERSION.SDK_INT >= 9 && apply_method != null) {
                        try {
                            apply_method.invoke(editor);
                        }
                        catch (Exception e2) {
                            Log.e(TAG, "failed to use #apply on SharedPreferences.Editor object.", e2);
                            editor.commit();
                        }
                    }
                    else {
                        editor.commit();
                    }
                }

                // A pass ends even when nothing was written, waking every thread waiting in sync.
                synchronized (signal_safe_point) {
                    passes++;
                    signal_safe_point.notifyAll();
                }
            }
        }
    }
}
