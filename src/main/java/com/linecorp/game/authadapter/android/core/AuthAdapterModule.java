/*
 * A Dagger module that holds the connection settings of one login and provides a single
 * AuthAdapterCore built from them. The Server is not built here; with complete = false it comes
 * from elsewhere in the graph, and it is set on the core after construction.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;

import com.linecorp.game.authadapter.android.service.Server;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Builds the AuthAdapterCore of a login, with its Server, for LGAuth.Module.
 */
@Module(library = true, complete = false, injects = AuthAdapterCore.class)
public class AuthAdapterModule {
    private final String serverUrl;
    private final int connectionTimeout;
    private final int asyncWaitTimeout;
    private final Context context;
    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;

    public AuthAdapterModule(String serverUrl, int connectionTimeout, int asyncWaitTimeout,
            Context context, String appId, String countryCode, String acceptLanguage) {
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
        this.context = context;
        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
    }

    @Provides
    @Singleton
    AuthAdapterCore provideAuthAdapterCore(Server server) {
        AuthAdapterCore core = new AuthAdapterCore(serverUrl, connectionTimeout, asyncWaitTimeout,
                context, appId, countryCode, acceptLanguage);
        // The server is set before the core is returned, so no caller receives a core without one.
        core.setServer(server);
        return core;
    }
}
