package com.ixrorio.hsp.xdr;

import XDR.XDRException;
import XDR.XDRReader;
import XDR.XDRWriter;

/**
 * The head of a LightHouse answer or push: message id, the request's transaction id (0 for a
 * push), and the status (0 is success).
 */
public class AnsHeader {
    public int msgId;
    public long transactionId;
    public int status;

    AnsHeader(int msgId) {
        this.msgId = msgId;
    }

    void write(XDRWriter out) {
        // The write order must mirror read: int, hyper, int, 16 bytes in XDR.
        out.writeInt(msgId).writeHyper(transactionId).writeInt(status);
    }

    void read(XDRReader in) throws XDRException {
        msgId = in.readInt();
        transactionId = in.readHyper();
        status = in.readInt();
    }
}
