package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the answer of a platform HTTP request: the result and the content (a Bitmap, a String
 * or null, by the response type).
 */
public abstract class HSPHttpResHandler {
    /**
     * param carries the content. reqId is 0 from HttpManager and delegateEventHolder.
     */
    public abstract void onReceive(Object context, HSPResult result, int reqId, Object param);
}
