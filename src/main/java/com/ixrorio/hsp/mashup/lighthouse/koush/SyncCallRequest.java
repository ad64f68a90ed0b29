package com.ixrorio.hsp.mashup.lighthouse.koush;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A request waiting for the answer with its transaction id. It is registered when made, so an
 * answer that comes before the wait is kept.
 */
final class SyncCallRequest {
    private static final Map<Long, SyncCallRequest> waiting = new ConcurrentHashMap<Long, SyncCallRequest>();

    private final long transactionId;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile byte[] response;

    SyncCallRequest(long transactionId) {
        this.transactionId = transactionId;
        // Registered in the constructor, before the request is sent, so an answer that arrives
        // before the wait is kept.
        waiting.put(transactionId, this);
    }

    void waitResponse(long timeoutMs) throws InterruptedException {
        // Returns on the answer or the timeout alike. getResponseMessage tells them apart.
        done.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The answer, or null after a timeout or failure; the request is then done. */
    byte[] getResponseMessage() {
        // Removing the entry ends the request, so an answer after the timeout finds nothing and is
        // ignored.
        waiting.remove(transactionId);
        return response;
    }

    /** Answers the waiting request of the transaction; null fails it. Unknown ids are ignored. */
    static void setResponse(long transactionId, byte[] data) {
        // remove, not get, so each request is answered at most once.
        SyncCallRequest r = waiting.remove(transactionId);
        if (r != null) {
            r.response = data;
            r.done.countDown();
        }
    }
}
