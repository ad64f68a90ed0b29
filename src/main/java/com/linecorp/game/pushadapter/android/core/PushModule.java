/*
 * Dagger module that holds the push server URL and connection timeout and provides one
 * PushAdapterCore per graph.
 */
package com.linecorp.game.pushadapter.android.core;

import android.content.Context;

import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Builds the PushAdapterCore for LGPush.Module.
 */
@Module(library = true, complete = false, injects = PushAdapterCore.class)
public class PushModule {
    private final String serverUrl;
    private final int connectionTimeout;

    /**
     * The Context is accepted but not stored.
     */
    public PushModule(String serverUrl, int connectionTimeout, Context context) {
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
    }

    @Provides
    @Singleton
    PushAdapterCore providePushAdapterCore(ServerCommunicator network) {
        // Sets the timeout on the injected ServerCommunicator before building the core; the async
        // wait is left as it is.
        network.setConnectionTimeout(connectionTimeout);
        return new PushAdapterCore(serverUrl, network);
    }
}
