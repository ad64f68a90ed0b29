/*
 * Turns each present operation into one request through the injected ServerCommunicator, building
 * the URL from the stored server URL and a path. setServerInfo must run first to set the URL and
 * timeouts. Every public method funnels into send, which checks the headers and then picks the
 * HTTP method.
 */
package com.linecorp.game.present.android.service;

import com.google.common.base.Optional;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.present.android.constant.PresentConstants;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Sends the present requests to the paths of PresentConstants under the server URL: POST for
 * the ones with a body, GET for the others.
 */
public class Server {
    private static final String TAG = Server.class.getName();

    /**
     * Empty until setServerInfo, so a request made before then goes to the bare path.
     */
    private String serverUrl = "";
    private final ServerCommunicator network;

    @Inject
    Server(ServerCommunicator network) {
        this.network = network;
    }

    public void setServerInfo(String serverUrl, int connectionTimeout, int asyncWaitTimeout) {
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        // These change the injected ServerCommunicator itself, so any other holder of the same
        // instance sees the new timeouts.
        this.network.setConnectionTimeout(connectionTimeout);
        this.network.setAsyncWaitTimeout(asyncWaitTimeout);
    }

    public Optional<Response> sendPresent(boolean isHttps, String txid, HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        return send(PresentConstants.PATH_SEND, isHttps, txid, httpReqParams, listener);
    }

    public Optional<Response> acceptPresent(boolean isHttps, String txid, HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        return send(PresentConstants.PATH_ACCEPT, isHttps, txid, httpReqParams, listener);
    }

    public Optional<Response> getPendingCount(boolean isHttps, String txid, HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        return send(PresentConstants.PATH_PENDING_COUNT, isHttps, txid, httpReqParams, listener);
    }

    public Optional<Response> getPendingList(boolean isHttps, String txid, HttpReqParams httpReqParams, @Nonnull ResultListener listener) {
        return send(PresentConstants.PATH_PENDING_LIST, isHttps, txid, httpReqParams, listener);
    }

    public Optional<Response> getPresentMetaData(boolean isHttps, String txid, String presentId, HttpReqParams httpReqParams,
            @Nonnull ResultListener listener) {
        // presentId is appended as given, without encoding: "p1" yields
        // "/Present/1.0/metadata/p1".
        return send(PresentConstants.PATH_METADATA + presentId, isHttps, txid, httpReqParams, listener);
    }

    /**
     * Requires headers; otherwise the listener receives ERROR_INVALID_PARAMETER and nothing is
     * sent.
     */
    private Optional<Response> send(String path, boolean isHttps, String txid, HttpReqParams httpReqParams,
            ResultListener listener) {
        LGEnsure.logParams(TAG, "send", "serverUrl", serverUrl, "path", path, "entity", httpReqParams.getEntity());
        // The listener is called at once on the caller's thread, with no reply and no exception,
        // and its answer is ignored.
        if (httpReqParams.getHeaders() == null) {
            listener.recv(Response.create(txid, null, PresentConstants.ERROR_INVALID_PARAMETER, null));
            return Optional.absent();
        }
        String url = serverUrl + path;
        // Any non-null entity, even an empty string, makes this a POST; the query params are sent
        // either way.
        if (httpReqParams.getEntity() != null) {
            return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, url, txid, httpReqParams.getParams(),
                    httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
        }
        return LGEnsure.optional(network.sendRequestAsyncGet(isHttps, url, txid, httpReqParams.getParams(),
                httpReqParams.getHeaders(), listener));
    }
}
