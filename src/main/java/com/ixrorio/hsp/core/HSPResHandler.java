package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the answer of a mashup (LightHouse) request: the result and the answer's bytes.
 */
public interface HSPResHandler {
    /**
     * resData is null when the request timed out or had no connection.
     */
    void onReceive(Object context, HSPResult result, byte[] resData);
}
