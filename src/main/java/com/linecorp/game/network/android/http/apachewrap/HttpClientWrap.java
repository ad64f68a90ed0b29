/*
 * Adds nothing to Apache's DefaultHttpClient; its one constructor hands the connection manager and
 * parameters straight to the superclass, with deprecation warnings suppressed.
 */
package com.linecorp.game.network.android.http.apachewrap;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The Apache client that HttpClientImplApacheHttpClient hands to each request.
 */
@SuppressWarnings("deprecation")
public class HttpClientWrap extends DefaultHttpClient {
    public HttpClientWrap(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
    }
}
