/*
 * Runs HTTP requests through the Apache client on a shared background pool. send builds a client
 * with the call's timeouts, submits a HttpClientThreadApacheHttpClient task and returns its
 * Future. Each client gets its own copy of the shared protocol params plus the shared http/https
 * scheme registry, so one call's timeouts never change the shared params. The static timer fields
 * are written on every client build but read only once, when the params holder initializes.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.apachewrap.HttpClientWrap;

import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@ParametersAreNonnullByDefault
public class HttpClientImplApacheHttpClient implements IHttpClientImpl {
    private static final String TAG = LGEnsure.assertNotNull(HttpClientImplApacheHttpClient.class
            .getName());

    /**
     * Shared by every instance: no core threads, at most five, and idle threads end after 120
     * seconds. A SynchronousQueue holds no tasks, so a sixth concurrent send is refused with
     * RejectedExecutionException by the default rejection policy instead of waiting.
     */
    protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    // タイムアウト時間
    private static long cTimer = 0;
    private static long rTimer = 0;

    @Override
    public Future<Response> send(String reqMethod, boolean isHttps, String reqUrl, String txid,
            Map<String, String> param, Map<String, String> header, @Nullable String requestBody,
            long connectionTimerMillis, long readTimerMillis) throws Exception {

        return ex.submit(new HttpClientThreadApacheHttpClient(reqMethod,
                isHttps, reqUrl, txid, param, header, requestBody,
                getHttpClient(connectionTimerMillis, readTimerMillis)));
    }

    /**
     * Copies the shared params with this call's timeouts, then wraps a fresh thread-safe
     * connection manager around them and the shared scheme registry.
     */
    private static HttpClientWrap getHttpClient(long _cTimer, long _rTimer) {
        // The params holder initializes on the first read of its instance, which happens after
        // these writes, so the base params take the first call's timeouts. The copy then gets its
        // own values below anyway.
        cTimer = _cTimer;
        rTimer = _rTimer;
        final HttpParams params = HttpParamsHandler.instance.copy();
        // The casts keep only the low 32 bits of the millisecond values.
        HttpConnectionParams.setSoTimeout(params, (int) _rTimer);
        HttpConnectionParams.setConnectionTimeout(params, (int) _cTimer);
        // クライアントの作成
        return new HttpClientWrap(new ThreadSafeClientConnManager(params,
                SchemeRegistryHandler.instance), params);
    }

    /**
     * Holder class: the JVM builds the base params once, thread-safely, on first access, and every
     * call copies them.
     */
    private static class HttpParamsHandler {
        private static HttpParams instance;

        static {
            instance = new BasicHttpParams();

            // クライアント設定
            HttpConnectionParams.setSoTimeout(instance, (int) rTimer); // 繋げっぱなしにするときにタイムアウトする時間
            HttpConnectionParams.setConnectionTimeout(instance, (int) cTimer); // 繋がれるまでの時間
            HttpProtocolParams.setContentCharset(instance, "UTF-8"); // HTTPの設定
            HttpProtocolParams.setVersion(instance, HttpVersion.HTTP_1_1); // HTTPのバージョン設定
        }
    }

    private static class SchemeRegistryHandler {
        private static SchemeRegistry instance;

        static {
            instance = new SchemeRegistry();
            try {
                // SSL対応
                final SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                instance.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                instance.register(new Scheme("https", sf, 443));
            } catch (final Exception e) {
                Log.e(TAG, "<catch>.SchemeRegistry failure e:" + e.getLocalizedMessage(), e);
            }
        }
    }

}
