/*
 * Runs one HTTP request per call on an HSPThreadPoolManager worker with HttpURLConnection, then
 * hands the outcome to the handler through HandlerDelegator, which picks the thread by the
 * handler's type. The four entry points differ only in method and in whether they pass headers or
 * a body. All share the private request routine, so timeouts, status handling and decoding are the
 * same for each. The handler gets the decoded content as its param, a null context and reqId 0.
 */
package com.ixrorio.hsp.server;

import android.graphics.BitmapFactory;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * Platform HTTP requests on a worker. The handler gets the content by its type (a Bitmap, a
 * String or null); a status other than 2xx fails with that status as code (304 for a photo that
 * has not changed).
 */
final class HttpManager {
    private static final String TAG = "HttpManager";
    /**
     * This value is applied separately to connecting and to each read, so the limit is per phase,
     * not for the whole request.
     */
    private static final int TIMEOUT_MS = 10000;

    private HttpManager() {
    }

    static void requestGet(String url, HttpUtil.ResponseType type, List<NameValuePair> headers, HSPHttpResHandler handler) {
        request("GET", url, headers, null, type, handler);
    }

    static void requestGetWithHeader(String url, List<NameValuePair> headers, HttpUtil.ResponseType type,
            Object context, HSPHttpResHandler handler) {
        request("GET", url, headers, null, type, handler);
    }

    static void requestPost(String url, HttpUtil.ResponseType type, HttpEntity body, Object context, HSPHttpResHandler handler) {
        request("POST", url, null, body, type, handler);
    }

    static void requestDelete(String url, HttpUtil.ResponseType type, Object context, HSPHttpResHandler handler) {
        request("DELETE", url, null, null, type, handler);
    }

    private static void request(final String method, final String url, final List<NameValuePair> headers,
            final HttpEntity body, final HttpUtil.ResponseType type, final HSPHttpResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                HSPResult result;
                Object content = null;
                HttpURLConnection c = null;
                try {
                    // A malformed URL or any I/O failure from here on throws, and the catch turns
                    // it into NETWORK_ERROR.
                    c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod(method);
                    c.setConnectTimeout(TIMEOUT_MS);
                    c.setReadTimeout(TIMEOUT_MS);
                    if (headers != null) {
                        for (NameValuePair h : headers) {
                            c.setRequestProperty(h.getName(), h.getValue());
                        }
                    }
                    if (body != null) {
                        c.setDoOutput(true);
                        // The body's own content type becomes the request header, and the body is
                        // written before the status is read.
                        c.setRequestProperty("Content-Type", body.getContentType().getValue());
                        try (OutputStream out = c.getOutputStream()) {
                            body.writeTo(out);
                        }
                    }
                    // getResponseCode waits for the status. A 204 passes because 204/100 is 2. A
                    // 304 gives 3 and becomes a failed result with code 304.
                    int status = c.getResponseCode();
                    if (status / 100 == 2) {
                        try (InputStream in = c.getInputStream()) {
                            // Only BITMAP and STRING read the stream. Any other type still reports
                            // success with null content. decodeStream returns null for bytes that
                            // are not a picture, and that is also reported as success.
                            if (type == HttpUtil.ResponseType.BITMAP) {
                                content = BitmapFactory.decodeStream(in);
                            } else if (type == HttpUtil.ResponseType.STRING) {
                                content = StringUtil.toString(in);
                            }
                        }
                        result = HSPResult.getSuccessResult("HTTP");
                    } else {
                        result = HSPResult.getResult("HTTP", status);
                    }
                } catch (Exception e) {
                    Log.e(TAG, method + " " + url + " failed: " + e);
                    // Any exception, including one while writing the body or reading the content,
                    // sets NETWORK_ERROR as the result.
                    result = HSPResult.getResult("HTTP", HSPResult.NETWORK_ERROR);
                } finally {
                    if (c != null) {
                        // Disconnecting in finally releases the connection on every path, after
                        // the streams above are closed.
                        c.disconnect();
                    }
                }
                HandlerDelegator.deliver(handler, null, result, 0, content);
            }
        });
    }
}
