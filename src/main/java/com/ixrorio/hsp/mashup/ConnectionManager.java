package com.ixrorio.hsp.mashup;

/**
 * The connection to the LightHouse mashup server.
 */
public interface ConnectionManager {
    boolean isConnected();

    /** Sends the request and waits for its answer; null on a timeout or failure. */
    byte[] syncCall(byte[] request, long timeoutMs);

    /**
     * Sends without waiting. No answer is returned here.
     */
    void asyncCall(byte[] request);

    void disconnect();

    long getCurTransactionId();
}
