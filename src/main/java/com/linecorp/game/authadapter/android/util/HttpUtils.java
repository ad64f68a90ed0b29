/*
 * Builds URL query strings from a map of parameters.
 */
package com.linecorp.game.authadapter.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class HttpUtils {
    private HttpUtils() {
    }

    /**
     * "k=v&k=v", each name and value URL-encoded.
     */
    public static String makeParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> p : params.entrySet()) {
                // The separator depends on whether the builder is still empty, so only the first
                // pair goes without "&": {a=1, b="x y"} gives "a=1&b=x+y", in the map's iteration
                // order.
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this wrapping into an unchecked exception
            // is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
