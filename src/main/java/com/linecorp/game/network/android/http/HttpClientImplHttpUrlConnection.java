/*
 * Sends HTTP requests through HttpURLConnection on a background pool: send wraps its arguments in
 * a HttpClientThreadHttpUrlConnection task and returns that task's Future. One TLS socket factory
 * is built once at class load from the platform's default key and trust managers and is handed to
 * every task. It is null if the TLS context cannot be created or initialized.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.domain.Response;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

@ParametersAreNonnullByDefault
public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
    private static final String TAG = LGEnsure.notNull(
        HttpClientImplHttpUrlConnection.class.getName(), "");

    /**
     * Separate from the Apache client's pool but sized the same. It holds up to five threads,
     * drops any thread idle past 120 seconds, and has no queue, so a sixth concurrent send is
     * rejected.
     */
    protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    @Nullable
    private static SSLSocketFactory sslSocketFactory;

    static {
        SSLContext sslcontext;
        try {
            sslcontext = SSLContext.getInstance("TLS");

            // default trust managers of the platform
            sslcontext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "failed to SSLContext#getInstance TLS");
            sslcontext = null;
        } catch (KeyManagementException e) {
            Log.e(TAG, "failed to SSLContext#init");
            sslcontext = null;
        }

        // A null factory is still passed to each task, so an HTTPS request then fails inside the
        // task's call rather than here.
        if (sslcontext != null) {
            sslSocketFactory = sslcontext.getSocketFactory();
        } else {
            sslSocketFactory = null;
        }
    }

    /**
     * Send request data.
     */
    @Override
    public Future<Response> send(String reqMethod, boolean isHttps, String reqUrl, String txid,
        Map<String, String> param, Map<String, String> header, @Nullable String requestBody,
        long connectionTimerMillis, long readTimerMillis) throws Exception {
        return ex.submit(new HttpClientThreadHttpUrlConnection(reqMethod,
            isHttps, reqUrl, txid, param, header, requestBody, connectionTimerMillis,
            readTimerMillis, sslSocketFactory));
    }
}
