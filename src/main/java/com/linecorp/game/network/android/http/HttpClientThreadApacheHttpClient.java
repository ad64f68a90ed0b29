/*
 * Sends one HTTP request through an HttpClientWrap and turns failures caught during the request
 * into the returned Response rather than throwing them. call builds the URL from reqUrl, isHttps
 * and param, picks a request type by whether a body exists, executes it, reads the body,
 * gunzipping when told to, and collects the headers. It then shuts down the client's connection
 * manager on every path, so an instance and its client serve a single call.
 */
package com.linecorp.game.network.android.http;

import com.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.apachewrap.HttpClientWrap;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * One request per instance through the Apache client, with the same rules as
 * HttpClientThreadHttpUrlConnection: the scheme follows isHttps, parameters are appended
 * unencoded, headers are kept only for a successful status, and failures become
 * ERROR_CLIENT_INTERNAL with the caught exception.
 */
@ParametersAreNonnullByDefault
public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread<Response> {
    private static final String TAG = LGEnsure.assertNotNull(HttpClientThreadApacheHttpClient.class
            .getName());

    private final HttpClientWrap client;

    public HttpClientThreadApacheHttpClient(final String reqMethod, final boolean isHttps,
            final String reqUrl, final String txid, final Map<String, String> param,
            final Map<String, String> header, @Nullable final String requestBody,
            final HttpClientWrap client) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.client = client;
    }

    @Override
    public Response call() throws Exception {
        // Long.MIN_VALUE only marks a status not yet known; the try path overwrites it with the
        // server status and the catch with ERROR_CLIENT_INTERNAL.
        long resCode = Long.MIN_VALUE;
        @Nullable
        Exception exception = null;
        // The empty immutable map stays in place for failures and for statuses of 400 and above.
        Map<String, List<String>> headers = ImmutableMap.of();
        String strData = "";
        try {
            String sendUrl = this.reqUrl;
            if (this.isHttps) {
                if (!sendUrl.startsWith("https")) {
                    sendUrl = "https://" + (sendUrl.startsWith("http://")
                            ? sendUrl.substring("http://".length()) : sendUrl);
                }
                sendUrl = sendUrl.replace(":11000", "");
            } else if (!sendUrl.startsWith("http")) {
                sendUrl = "http://" + sendUrl;
            }

            final StringBuilder sbUrl = new StringBuilder(sendUrl);
            for (final Map.Entry<String, String> p : this.param.entrySet()) {
                sbUrl.append(sbUrl.length() == sendUrl.length() ? "?" : "&")
                        .append(p.getKey()).append("=").append(p.getValue());
            }
            Log.i(TAG, "sendUrl:" + sbUrl);

            final String method = this.reqMethod;
            final String rb = this.requestBody;
            final HttpRequestBase request;
            // A body calls for an entity-enclosing request so the body can be attached. Either way
            // getMethod returns reqMethod as given, so any method string reaches the client
            // unchanged.
            if (null != rb) {
                final HttpEntityEnclosingRequestBase withBody = new HttpEntityEnclosingRequestBase() {
                    @Override
                    public String getMethod() {
                        return method;
                    }
                };
                withBody.setEntity(new StringEntity(rb, "UTF-8"));
                request = withBody;
            } else {
                request = new HttpRequestBase() {
                    @Override
                    public String getMethod() {
                        return method;
                    }
                };
            }
            // URI.create throws IllegalArgumentException on characters a URI cannot hold, such as
            // a space in a parameter value, and the catch below turns that into
            // ERROR_CLIENT_INTERNAL.
            request.setURI(java.net.URI.create(sbUrl.toString()));
            // A null header map is skipped here, while a null param map has already failed in the
            // loop above.
            if (null != this.header) {
                for (final Map.Entry<String, String> h : this.header.entrySet()) {
                    request.setHeader(h.getKey(), h.getValue());
                }
            }

            final HttpResponse res = this.client.execute(request);
            resCode = res.getStatusLine().getStatusCode();
            // A reply without an entity leaves strData as "".
            if (null != res.getEntity()) {
                InputStream data = res.getEntity().getContent();
                final Header encoding = res.getFirstHeader("Content-Encoding");
                // Only a Content-Encoding of gzip, in any case, is unzipped; any other encoding is
                // read as raw bytes.
                if (null != encoding && "gzip".equalsIgnoreCase(encoding.getValue())) {
                    data = new GZIPInputStream(data);
                }
                // The body is read for every status, so an error reply still passes the server's
                // text on in strData.
                strData = convertStreamToString(data);
            }
            // A 3xx reply keeps its headers here, since only codes of 400 and above are excluded.
            if (resCode < 400) {
                headers = new LinkedHashMap<String, List<String>>();
                for (final Header h : res.getAllHeaders()) {
                    // Repeated names are grouped in arrival order: two Set-Cookie headers give one
                    // key with two values. Names are compared case-sensitively, so "ETag" and
                    // "Etag" end up as separate keys.
                    if (!headers.containsKey(h.getName())) {
                        headers.put(h.getName(), new ArrayList<String>());
                    }
                    headers.get(h.getName()).add(h.getValue());
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, " catch. e:" + e.toString());
            // A failure after execute, such as a bad gzip header, also lands here and overwrites
            // the server status already read.
            resCode = Constants.ERROR_CLIENT_INTERNAL;
            exception = e;
        } finally {
            // This runs on every path, so the wrapped client's connection manager is left shut
            // down after this one call.
            this.client.getConnectionManager().shutdown();
        }
        Log.d(TAG, " end. resCode:" + resCode);
        // A null txid becomes "" in the Response, and the exception is non-null only when the
        // catch ran.
        return Response.create(LGEnsure.notNull(txid, ""), HttpResData.create(headers, strData),
                resCode, exception);
    }
}
