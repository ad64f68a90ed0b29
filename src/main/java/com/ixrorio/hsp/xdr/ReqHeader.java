package com.ixrorio.hsp.xdr;

import XDR.XDRException;
import XDR.XDRReader;
import XDR.XDRWriter;

/**
 * The head of a LightHouse request: packet code, sequence, encryption (none), transaction id at
 * byte 16, and the member's ticket.
 */
public class ReqHeader {
    public int packetCode;
    public int seq;
    public long encrypt;
    public long transactionId;
    /**
     * The ticket starts as "" so write never meets null.
     */
    public String ticket = "";

    ReqHeader(int packetCode) {
        this.packetCode = packetCode;
    }

    void write(XDRWriter out) {
        // The transaction id sits at byte 16 because the int, int and hyper before it take 4 + 4 +
        // 8 bytes.
        out.writeInt(packetCode).writeInt(seq).writeHyper(encrypt).writeHyper(transactionId).writeString(ticket);
    }

    void read(XDRReader in) throws XDRException {
        packetCode = in.readInt();
        seq = in.readInt();
        encrypt = in.readHyper();
        transactionId = in.readHyper();
        ticket = in.readString();
    }
}
