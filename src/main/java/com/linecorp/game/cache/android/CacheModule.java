package com.linecorp.game.cache.android;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Binds the CacheManager of the application's object graph: the SharedPreferences one.
 */
@Module(library = true, complete = false, injects = CacheManager.class)
public class CacheModule {
    private final Context context;

    public CacheModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    CacheManager provideCacheManager() {
        return new SafeCacheManager(context);
    }
}
