package com.linecorp.game.network.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

/**
 * One request, run on a pool; subclasses fill the fields and send it.
 */
public abstract class AbstractHttpClientThread<T> implements Callable<T> {
    protected String reqMethod;
    protected boolean isHttps;
    protected String reqUrl;
    protected String txid;
    protected Map<String, String> param;
    protected Map<String, String> header;
    @Nullable
    protected String requestBody;
    protected long connectionTimerMillis;
    protected long readTimerMillis;

    /**
     * Subclasses set the fields before call runs.
     */
    @Override
    public abstract T call() throws Exception;

    /**
     * Reads the stream to its end as UTF-8 and closes it; a read error gives what was read.
     */
    protected String convertStreamToString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            // Reads in 4 KB chunks until read returns -1.
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            in.close();
            // The stream is closed only on this path.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // The bytes read before the error are decoded with the platform charset, not UTF-8.
            return new String(out.toByteArray());
        }
    }
}
