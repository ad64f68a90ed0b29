/*
 * String helpers for building request URLs, encoding query values and reading response bodies.
 */
package com.ixrorio.hsp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** UTF-8 URL encoding; null gives "". */
    public static String getUrlEncodedString(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** base?k=v&k=v in the map's order, values URL-encoded (null as ""). */
    public static String makeRequestURLString(String base, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(base);
        // The query starts with '?' unless base already contains one, and later pairs are joined
        // with '&'. Keys are not encoded and empty params return base unchanged. For example, base
        // "a?x=1" with {y: "b c"} gives "a?x=1&y=b+c".
        char sep = base.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> p : params.entrySet()) {
            sb.append(sep).append(p.getKey()).append('=').append(getUrlEncodedString(p.getValue()));
            sep = '&';
        }
        return sb.toString();
    }

    /** Reads the stream to its end as UTF-8. */
    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4 KB chunks until end of stream. Closing the stream is left to the caller.
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
