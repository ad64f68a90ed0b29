/*
 * Starts one HTTP request and returns a Future for its Response; ServerCommunicator calls send
 * inside Async, passing its connection timeout as both timers.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.Future;

import javax.annotation.Nullable;

public interface IHttpClientImpl {
    Future<Response> send(String reqMethod, boolean isHttps, String reqUrl, String txid,
            Map<String, String> param, Map<String, String> header, @Nullable String requestBody,
            long connectionTimerMillis, long readTimerMillis) throws Exception;
}
