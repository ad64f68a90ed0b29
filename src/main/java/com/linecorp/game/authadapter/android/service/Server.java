/*
 * Sends login-verify and merge requests to a configurable server through an injected
 * ServerCommunicator. The constructor applies the default ten-second connection timeout, and
 * setServerInfo then sets the base URL and both timeouts; until it is called the base URL is
 * empty, so a request URL is just the path. Both request methods check headers and entity, report
 * bad input to the listener, and otherwise post asynchronously to the base URL plus the path
 * looked up in AuthAdapterConstants.apiPath.
 */
package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.annotation.Nonnull;
import javax.inject.Inject;

public class Server {

    private static final String TAG = LGEnsure.notNull(Server.class.getName(), "");

    private String serverUrl = "";
    private ServerCommunicator network;

    /*internal constructor*/
    @Inject Server(ServerCommunicator network) {
        // Applied before any setServerInfo call, so requests sent without one still use the
        // default timeout.
        network.setConnectionTimeout(AuthAdapterConstants.DEFAULT_SERVER_CONNECTION_TIMEOUT);
        this.network = network;
    }

    public void setServerInfo(String serverUrl, int connectionTimeout, int asyncWaitTimeout) {
        this.serverUrl = serverUrl;
        this.network.setConnectionTimeout(connectionTimeout);
        this.network.setAsyncWaitTimeout(asyncWaitTimeout);
    }

    public String getUrl() {
        return serverUrl;
    }

    /* reports an invalid parameter error to the listener and returns absent */
    private Optional<Response> invalidParameterResponse(String txid, @Nonnull ResultListener listener) {
        // The listener gets the error response immediately on the calling thread, so callers learn
        // of the failure both through it and through the absent return.
        listener.recv(Response.create(txid, null, AuthAdapterConstants.ERROR_INVALID_PARAMETER, null));
        return Optional.<Response>absent();
    }

    public Optional<Response> doLoginVerify(boolean isHttps, String txid, HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        LGEnsure.logParams(TAG, "doLoginVerify",
                "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(),
                "serverUrl", serverUrl,
                "listener", listener);

        // Only headers and entity are required; params are passed through unchecked.
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            return invalidParameterResponse(txid, listener);
        }
        // For example a base URL B gives B/Verify/login/verify.
        String url = serverUrl + AuthAdapterConstants.apiPath.get("verify");
        Log.d(TAG, "doVerify. url:" + url);
        return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, url, txid, httpReqParams.getParams(),
                httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }


    public Optional<Response> doMerge(boolean isHttps, String txid, HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        LGEnsure.logParams(TAG, "doMerge",
                "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(),
                "serverUrl", serverUrl,
                "listener", listener);

        // Same check as doLoginVerify; the request differs only in the path looked up under merge.
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            return invalidParameterResponse(txid, listener);
        }
        String url = serverUrl + AuthAdapterConstants.apiPath.get("merge");
        Log.d(TAG, "doMerge url:" + url);
        return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, url, txid, httpReqParams.getParams(),
                httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }
}
