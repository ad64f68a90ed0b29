package com.linecorp.game.network.android.http.domain;

import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@AutoValue
public abstract class HttpResData {
    /**
     * Header names are matched without regard to case, as HTTP and Android's
     * HttpURLConnection do; the status line (a null name) is left out.
     */
    public static HttpResData create(Map<String, List<String>> headers, String body) {
        // Names that differ only in case become one entry; the later list wins but the first
        // spelling stays.
        Map<String, List<String>> named = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            // Needed: the case-insensitive comparator cannot compare a null key and would throw
            // NullPointerException.
            if (h.getKey() != null) {
                named.put(h.getKey(), h.getValue());
            }
        }
        return new AutoValue_HttpResData(named, body);
    }

    public abstract Map<String, List<String>> headers();

    public abstract String body();
}
