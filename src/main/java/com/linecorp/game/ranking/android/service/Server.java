/*
 * Sends ranking requests as asynchronous POSTs through one injected ServerCommunicator. The
 * constructor sets the default connection timeout, and setServerInfo then sets the base URL and
 * both timeouts; serverUrl starts empty, so it must be called before any send. Each public send
 * method names an API key and hands it to post. post checks the headers and entity, builds the URL
 * from serverUrl and RankingConstants.apiPath, and returns the communicator's result wrapped by
 * LGEnsure.optional.
 */
package com.linecorp.game.ranking.android.service;

import com.google.common.base.Optional;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.constant.RankingConstants;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Posts the ranking requests to the paths of RankingConstants.apiPath under the server URL.
 */
public class Server {
    private static final String TAG = Server.class.getName();

    /**
     * While this is empty, post builds a URL of "/" followed by the API path, because "" does not
     * end with a slash.
     */
    private String serverUrl = "";
    private final ServerCommunicator network;

    @Inject
    Server(ServerCommunicator network) {
        // This is only the default, and setServerInfo replaces it along with the async wait
        // timeout.
        network.setConnectionTimeout(RankingConstants.DEFAULT_SERVER_TIMEOUT);
        this.network = network;
    }

    public void setServerInfo(String serverUrl, int connectionTimeout, int asyncWaitTimeout) {
        this.serverUrl = serverUrl;
        this.network.setConnectionTimeout(connectionTimeout);
        this.network.setAsyncWaitTimeout(asyncWaitTimeout);
    }

    public Optional<Response> sendRankingMetaInfo(boolean isHttps, String txid, HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        return post("getRankingMetaInfo", isHttps, txid, httpReqParams, listener);
    }

    public Optional<Response> sendGetScore(boolean isHttps, String txid, HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        return post("getScore", isHttps, txid, httpReqParams, listener);
    }

    public Optional<Response> sendSetScore(boolean isHttps, String txid, HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        return post("setScore", isHttps, txid, httpReqParams, listener);
    }

    /**
     * The factor also goes as the "factor" query parameter.
     */
    public Optional<Response> sendGetSortedScoresData(boolean isHttps, boolean isPrev, int factor, String txid,
            HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        // The factor is put before post runs its check, so it is added to the params even when
        // post then rejects the request.
        httpReqParams.getParams().put(RankingConstants.RANKING_FACTOR_KEY, String.valueOf(factor));
        // isPrev picks the previous-period sorted scores instead of the current ones; both
        // requests carry the same factor parameter.
        return post(isPrev ? "getPrevSortedScoresData" : "getSortedScoresData", isHttps, txid, httpReqParams, listener);
    }

    /**
     * Requires headers and entity; otherwise the listener receives ERROR_INVALID_PARAMETER and
     * nothing is sent.
     */
    private Optional<Response> post(String api, boolean isHttps, String txid, HttpReqParams httpReqParams,
            ResultListener listener) {
        LGEnsure.logParams(TAG, api, "serverUrl", serverUrl, "entity", httpReqParams.getEntity());
        // Both parts are required. When either is missing, the listener is answered at once on the
        // calling thread, Optional.absent() is returned, and nothing goes out.
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            listener.recv(Response.create(txid, null, RankingConstants.ERROR_INVALID_PARAMETER, null));
            return Optional.absent();
        }
        String url = serverUrl + (serverUrl.endsWith("/") ? "" : "/") + RankingConstants.apiPath.get(api);
        return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, url, txid, httpReqParams.getParams(),
                httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }
}
