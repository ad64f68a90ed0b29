/*
 * Contract for keyed local caches: typed reads, writes that accept null, and a sync wait.
 */
package com.linecorp.game.cache.android;

import javax.annotation.Nullable;

public interface CacheManager {
    <T> T readLocalCachingData(String cache_key, Class<T> clazz);
    <T> void writeLocalCachingData(String cache_key, @Nullable T towrite);
    void sync() throws InterruptedException;
}
