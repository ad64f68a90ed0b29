/*
 * Dagger module that stores the present server URL, the timeouts and the app's id and locale
 * values, then provides one PresentCore per graph built from them.
 */
package com.linecorp.game.present.android.core;

import com.linecorp.game.present.android.service.Server;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Builds the PresentCore of a LINE login, with its Server, for LGPresent.Module.
 */
@Module(library = true, complete = false, injects = PresentCore.class)
public class PresentModule {
    private final String serverUrl;
    private final int connectionTimeout;
    private final int asyncWaitTimeout;
    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;

    public PresentModule(String serverUrl, int connectionTimeout, int asyncWaitTimeout, String appId,
            String countryCode, String acceptLanguage) {
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
    }

    /**
     * Singleton, so every injection in a graph gets the same core; the injected Server is attached
     * only after construction, so the core's constructor runs without it.
     */
    @Provides
    @Singleton
    PresentCore providePresentCore(Server server) {
        PresentCore core = new PresentCore(serverUrl, connectionTimeout, asyncWaitTimeout, appId,
                countryCode, acceptLanguage);
        core.setServer(server);
        return core;
    }
}
