/*
 * Runs every game API request on a cached thread pool shared by all instances, through the client
 * chosen at construction. sendRequestAsyncPost and sendRequestAsyncGet differ only in method and
 * body, and both go through send, which wraps the client call in a new Async. makeListener builds
 * the ResultListener that turns a raw Response into a ParsedResponse for the caller's predicate,
 * handing non-200 codes to httpNotOk. Timeouts are read per request, so the setters affect only
 * later requests.
 */
package com.linecorp.game.network.android.service;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.Async;
import com.linecorp.game.network.android.http.HttpClientImplHttpUrlConnection;
import com.linecorp.game.network.android.http.IHttpClientImpl;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Sends the game API requests. A reply that comes within the async wait is handed to the
 * listener and returned; a later one goes to the listener when it comes, and the call returns
 * null.
 */
public class ServerCommunicator {
    private static final String TAG = "ServerCommunicator";
    /**
     * Static, so every ServerCommunicator shares one cached pool, which creates threads as needed
     * and reuses idle ones.
     */
    private static final ExecutorService ex = Executors.newCachedThreadPool();

    private final IHttpClientImpl client;
    /**
     * Given to the client as both the connect and read timer, which the client takes in
     * milliseconds: 10000 is ten seconds.
     */
    private long connectionTimeout = 10000L;
    private long asyncWaitTimeout = 1000L;

    @Inject
    public ServerCommunicator() {
        // The injection path: passing null makes the HttpURLConnection client the default.
        this(null);
    }

    /**
     * @param client the HTTP client, or null for the HttpURLConnection one
     */
    public ServerCommunicator(@Nullable IHttpClientImpl client) {
        this.client = client != null ? client : new HttpClientImplHttpUrlConnection();
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setAsyncWaitTimeout(long asyncWaitTimeout) {
        this.asyncWaitTimeout = asyncWaitTimeout;
    }

    @Nullable
    public Response sendRequestAsyncPost(boolean isHttps, String url, String txid,
            Map<String, String> params, Map<String, String> headers, String entity,
            ResultListener listener) {
        return send("POST", isHttps, url, txid, params, headers, entity, listener);
    }

    @Nullable
    public Response sendRequestAsyncGet(boolean isHttps, String url, String txid,
            Map<String, String> params, Map<String, String> headers, ResultListener listener) {
        return send("GET", isHttps, url, txid, params, headers, null, listener);
    }

    @Nullable
    private Response send(final String method, final boolean isHttps, final String url,
            final String txid, final Map<String, String> params, final Map<String, String> headers,
            @Nullable final String entity, final ResultListener listener) {
        LGEnsure.logParams(TAG, "send", "method", method, "url", url, "txid", txid);
        // A fresh Async per call picks up the current asyncWaitTimeout, so a setter call affects
        // only requests started after it.
        return new Async(null, ex, asyncWaitTimeout).req(new Callable<Future<Response>>() {
            @Override
            public Future<Response> call() throws Exception {
                // connectionTimeout is read when the callable runs and is used for both the
                // connection and the read timer.
                return client.send(method, isHttps, url, txid, params, headers, entity,
                        connectionTimeout, connectionTimeout);
            }
        }, null, new CacheDecisionCallback<Response>() {
            @Override
            public boolean recv(Response response) {
                return listener.recv(response);
            }
        }, Response.class, null, null);
    }

    /**
     * A listener that reads a reply envelope {txid, statusCode, statusMessage, data} into R and
     * hands on_resp its data. A non-200 reply goes to httpNotOk; a reply without an envelope gives
     * emptyDataErrorCode.
     *
     * @param keep what the listener answers for a reply read in full
     */
    public static <T, R extends HasData<T>> ResultListener makeListener(final String tag,
            final Long emptyDataErrorCode, final String txid, final Optional<T> absent,
            final TypeToken<R> type, final Gson gson, final boolean keep,
            final Predicate<ParsedResponse<T>> on_resp) {
        return new ResultListener() {
            @Override
            public boolean recv(Response response) {
                final Long code = response.code();
                // The Long is unboxed against the 200L literal, so values are compared; any other
                // code, client error codes included, goes to httpNotOk and is never kept.
                if (code != 200L) {
                    httpNotOk(code, txid, absent, on_resp, response);
                    return false;
                }
                try {
                    // A missing reply is parsed as an empty body, which is not a JSON object and
                    // so takes the empty-data branch below.
                    final JsonElement body = JsonParser.parseString(
                            response.httpResData() != null ? response.httpResData().body() : "");
                    // A JSON array, string or null body is reported as empty data with
                    // emptyDataErrorCode.
                    if (!body.isJsonObject()) {
                        on_resp.apply(ParsedResponse.create(code, absent, emptyDataErrorCode,
                                "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
                        return false;
                    }
                    final JsonObject envelope = body.getAsJsonObject();
                    // Gson fills R from the whole envelope; data stays null when the envelope has
                    // no data field or it is null.
                    final R r = gson.fromJson(envelope, type.getType());
                    final T data = r.getData();
                    // Status and message are read from the raw envelope, so R need not declare
                    // them. For {"statusCode":0,"data":{...}} the result has status 0, message ""
                    // and present data; with no statusCode it gets emptyDataErrorCode.
                    final JsonElement status = envelope.get("statusCode");
                    final JsonElement message = envelope.get("statusMessage");
                    on_resp.apply(ParsedResponse.create(code,
                            data != null ? Optional.of(data) : absent,
                            status != null && !status.isJsonNull() ? status.getAsLong() : emptyDataErrorCode,
                            message != null && !message.isJsonNull() ? message.getAsString() : "",
                            ParsedResponse.NO_EXCEPTION));
                    // Only a reply with data is worth keeping, and only when the caller asked to
                    // keep replies at all.
                    return keep && data != null;
                } catch (RuntimeException e) {
                    Log.e(tag, "could not read the reply.", e);
                    on_resp.apply(ParsedResponse.create(code, absent, emptyDataErrorCode,
                            "Could not read the response data.", Optional.<Exception>of(e)));
                    return false;
                }
            }
        };
    }

    /**
     * Reports a reply whose HTTP code is not 200: the code as status, the body (or the client's
     * exception) as message.
     */
    public static <T> void httpNotOk(Long code, String txid, Optional<T> absent,
            Predicate<ParsedResponse<T>> on_resp, Response raw) {
        Log.e(TAG, "txid:" + txid + " http code:" + code);
        // A missing reply gives an empty message.
        final String body = raw.httpResData() != null ? raw.httpResData().body() : "";
        final Exception e = raw.exception();
        // The HTTP code doubles as the status code, and an exception's message wins over the body;
        // String.valueOf turns a null message into "null". For code 500, body "busy" and no
        // exception, on_resp gets status 500 and message "busy".
        on_resp.apply(ParsedResponse.create(code, absent, code,
                e != null ? String.valueOf(e.getMessage()) : body, LGEnsure.optional(e)));
    }
}
