/*
 * The base of the typed answers: each subclass adds a data field beside txid, statusCode and
 * statusMessage. statusCode is a boxed Double, so callers must handle null before unboxing it.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * The envelope fields of an answer inside a merge reply.
 */
public class InnerResBase {
    private String txid;
    private Double statusCode;
    private String statusMessage;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public Double getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Double statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
