package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

/**
 * Also gets replies made up locally, whose code is not an HTTP status.
 */
public interface ResultListener {
    /**
     * @return true when the reply was read in full and may be kept
     */
    boolean recv(Response response);
}
