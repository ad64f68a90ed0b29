/*
 * Opens one HttpURLConnection per call, applies the caller's headers and the timeouts, and reads
 * the whole body before returning. The body is decompressed when the server reports gzip and then
 * decoded as text or an image, as the caller asks. An IOException is logged and yields null, and
 * the connection is disconnected in every case.
 */
package com.ixrorio.hsp.util;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

/**
 * Synchronous HTTP GET for the platform SDK.
 */
public final class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * Applies separately to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT_MS = 10000;

    public enum ResponseType {
        STRING, BITMAP, NONE
    }

    public static final class HttpResult {
        private final int statusCode;
        private final Object content;

        HttpResult(int statusCode, Object content) {
            this.statusCode = statusCode;
            this.content = content;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /** A String for STRING, a Bitmap for BITMAP, null for NONE or an empty body. */
        public Object getContent() {
            return content;
        }
    }

    private HttpUtil() {
    }

    /** @return the status and the decoded body, or null when the server could not be reached */
    public static HttpResult queryRESTUrlWithGET(String url, List<NameValuePair> headers, ResponseType type) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (NameValuePair h : headers) {
                    c.setRequestProperty(h.getName(), h.getValue());
                }
            }
            int status = c.getResponseCode();
            // For status 400 and above the body comes from the error stream, which can be null
            // when there is no body; content then stays null.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            Object content = null;
            if (in != null) {
                if ("gzip".equalsIgnoreCase(c.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                // A STRING body is decoded as UTF-8 at any status. A bitmap is decoded only below
                // 300, so a BITMAP request that gets a 404 returns the status with null content,
                // as it does when BitmapFactory cannot decode the data.
                if (type == ResponseType.STRING) {
                    content = StringUtil.toString(in);
                } else if (type == ResponseType.BITMAP && status < 300) {
                    content = BitmapFactory.decodeStream(in);
                }
                in.close();
            }
            return new HttpResult(status, content);
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
