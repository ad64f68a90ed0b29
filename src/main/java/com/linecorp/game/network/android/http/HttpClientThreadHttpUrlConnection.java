/*
 * Performs one HTTP exchange with HttpURLConnection as a Callable run on the pool of
 * HttpClientImplHttpUrlConnection. call normalizes the URL scheme, appends the query parameters,
 * configures and opens the connection, writes the optional body, then reads either the normal or
 * the error stream. Every outcome, failures included, becomes a Response in the finally block.
 * That Response carries the transaction id, the response headers, the body text, the status code
 * and any caught exception.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.collect.ImmutableMap;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@ParametersAreNonnullByDefault
public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread<Response> {
    private static final String TAG = LGEnsure.assertNotNull(HttpClientThreadHttpUrlConnection.class
            .getName());

    @Nullable
    private SSLSocketFactory sslSocketFactory;

    /**
     * All fields except the socket factory are inherited from AbstractHttpClientThread; the
     * factory may be null and is used only for HTTPS.
     */
    public HttpClientThreadHttpUrlConnection(final String reqMethod, final boolean isHttps,
            final String reqUrl, final String txid, final Map<String, String> param,
            final Map<String, String> header, @Nullable final String requestBody,
            final long connectionTimerMillis, final long readTimerMillis,
            @Nullable final SSLSocketFactory sslSocketFactory) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.connectionTimerMillis = connectionTimerMillis;
        this.readTimerMillis = readTimerMillis;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public Response call() throws Exception {
        // This value survives only when getResponseCode itself throws an IOException whose message
        // lacks the authentication text.
        long resCode = Long.MIN_VALUE;
        @Nullable
        Exception exception = null;
        InputStream data = null;
        HttpURLConnection c = null;
        Map<String, List<String>> headers = ImmutableMap.of();
        Response rtn;
        try {
            StringBuffer sbUrl;
            String ru = this.reqUrl;
            String sendUrl = "";

            Log.i(TAG, "reqUrl:" + ru);
            if (null == ru) {
                Log.e(TAG, "request url is null!"); // urlがnullなのはまずいので、、、
            } else {
                if (this.isHttps) {
                    if (!ru.startsWith("https")) { // 他のプロトコルでリクエストが飛んでくる時(httpでリクエストが飛んで来た場合)
                        if (ru.startsWith("http://")) {
                            sendUrl = "https://" + ru.substring("http://".length(), ru.length());
                        } else {
                            sendUrl = "https://" + ru;
                        }
                    } else {
                        sendUrl = ru;
                    }
                    if (sendUrl.contains(":11000")) {
                        sendUrl = sendUrl.replace(":11000", ""); // 送信するURLに:11000を含まないようにする
                    }
                } else {
                    // Any URL that already starts with http, https included, is kept unchanged.
                    if (!ru.startsWith("http")) { // 他のプロトコルでリクエストが飛んでくる時
                        if (ru.startsWith("https://")) {
                            sendUrl = "http://" + ru.substring("https://".length(), ru.length());
                        } else {
                            sendUrl = "http://" + ru;
                        }
                    } else {
                        sendUrl = ru;
                    }
                }
                Log.i(TAG, "sendUrl:" + sendUrl);
            }

            sbUrl = new StringBuffer();
            final Map<String, String> p = this.param;
            if (!p.isEmpty()) {
                for (final String _key : p.keySet()) {
                    if (0 != sbUrl.length()) {
                        sbUrl.append("&");
                    } else {
                        sbUrl.append(sendUrl + "?");
                    }
                    sbUrl.append(_key + "=");
                    sbUrl.append(p.get(_key));
                }
            } else {
                sbUrl.append(sendUrl);
            }

            URL url;
            try {
                url = new URL(sbUrl.toString());
            } catch (final MalformedURLException eToURI) {
                Log.e(TAG, "url: ", eToURI);
                throw eToURI;
            }

            c = (HttpURLConnection) url.openConnection();
            c.setUseCaches(false);
            c.setRequestMethod(this.reqMethod);
            // The casts keep only the low 32 bits of the millisecond values.
            c.setConnectTimeout((int) this.connectionTimerMillis);
            c.setReadTimeout((int) this.readTimerMillis);
            // Output must be enabled before connecting for the body write below to work.
            if (null != this.requestBody) {
                c.setDoOutput(true);
            }

            // HttpHeaderの設定
            final Map<String, String> h = this.header;
            if (null != h) {
                Log.d(TAG, "check! header" + this.header);
                for (final String _key : h.keySet()) {
                    c.setRequestProperty(_key, h.get(_key));
                }
            }

            // Because the URL was forced to https, the connection is an HttpsURLConnection. A null
            // factory makes setSSLSocketFactory throw IllegalArgumentException, which the outer
            // catch records.
            if (this.isHttps) {
                ((HttpsURLConnection) c).setSSLSocketFactory(this.sslSocketFactory);
            }

            c.setDoInput(true);

            Log.d(TAG, "URL " + c.getURL().toString());
            Log.d(TAG, "UseCaches " + c.getUseCaches());
            Log.d(TAG, "RequestMethod " + c.getRequestMethod());
            Log.d(TAG, "ConnectTimeout " + c.getConnectTimeout());
            Log.d(TAG, "DoOutput " + c.getDoOutput());
            Log.d(TAG, "RequestProperties.size() " + c.getRequestProperties().size());

            c.connect();

            final String rb = this.requestBody;
            if (null != rb) {
                OutputStream out;
                out = new BufferedOutputStream(c.getOutputStream());
                // getBytes without a charset encodes with the platform default.
                out.write(rb.getBytes());
                out.flush();
                out.close();
            }

            try {
                resCode = c.getResponseCode();
                // getInputStream throws IOException for error statuses, so the status is read
                // first and survives into the catch below.
                data = c.getInputStream();
                if (null != c.getContentEncoding()) {
                    if (c.getContentEncoding().equalsIgnoreCase("gzip")) {
                        data = new GZIPInputStream(data);
                    }
                }
                // Headers are captured only on this success path; the error path returns the empty
                // map set above.
                headers = c.getHeaderFields();
                Log.d(TAG, " success. data:" + data);
            } catch (final IOException eio) { // call getInputStream() can throw IOException for the authentication failed
                                                // error.
                if (eio.getMessage() != null && eio.getMessage().contains("authentication challenge")) {
                    // Forces 401 when the exception text names an authentication challenge,
                    // whether or not getResponseCode returned first.
                    resCode = 401;
                }
                Log.e(TAG, " catch. IOException e:" + eio.toString());
                if (null != data) {
                    data.close();
                }
                // read error stream for 'CONNECTIONERROR' or 'ERRORSTATUS'
                data = c.getErrorStream();
            }
        } catch (final Exception e) {
            Log.e(TAG, " catch. e:" + e.toString());
            // Any failure outside the stream reads replaces the status with ERROR_CLIENT_INTERNAL
            // and keeps the exception for the Response. Examples are a bad URL, a null SSL factory
            // or a connect error.
            resCode = Constants.ERROR_CLIENT_INTERNAL;
            exception = e;
        } finally {
            Log.d(TAG, " finally. resCode:" + resCode);

            String strData = "";
            // A missing stream yields an empty body; otherwise the inherited converter reads the
            // stream to a string before disconnect closes the connection.
            if (data == null) {
                strData = "";
            } else {
                strData = convertStreamToString(data);
            }

            rtn = Response.create(LGEnsure.notNull(txid, ""), HttpResData.create(
                headers, strData), resCode, exception);

            if (c != null) {
                Log.d(TAG, " end:" + c);
                // clean up
                c.disconnect();
            }
        }
        return rtn;
    }
}
