/*
 * Dagger module that stores the ranking server settings and the user's id, access token and locale
 * values, then provides a single RankingCore per graph built from them, with the injected Server
 * attached.
 */
package com.linecorp.game.ranking.android.core;

import com.linecorp.game.ranking.android.service.Server;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Builds the RankingCore of a LINE login, with its Server, for LGRanking.Module.
 */
@Module(library = true, complete = false, injects = RankingCore.class)
public class RankingModule {
    private final String serverUrl;
    private final int connectionTimeout;
    private final int asyncWaitTimeout;
    private final String userId;
    private final String accessToken;
    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;

    /**
     * Every value is stored as given, with no checks.
     */
    public RankingModule(String serverUrl, int connectionTimeout, int asyncWaitTimeout, String userId,
            String accessToken, String appId, String countryCode, String acceptLanguage) {
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
        this.userId = userId;
        this.accessToken = accessToken;
        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
    }

    @Provides
    @Singleton
    RankingCore provideRankingCore(Server server) {
        // The Server is attached only after construction, so the core's constructor cannot use it.
        RankingCore core = new RankingCore(serverUrl, connectionTimeout, asyncWaitTimeout, userId,
                accessToken, appId, countryCode, acceptLanguage);
        core.setServer(server);
        return core;
    }
}
