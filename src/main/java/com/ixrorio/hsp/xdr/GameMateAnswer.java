/*
 * The base for answers whose header is written and read first. Any fields a subclass adds must
 * come after it on the wire.
 */
package com.ixrorio.hsp.xdr;

import XDR.XDRException;
import XDR.XDRMessage;
import XDR.XDRReader;
import XDR.XDRWriter;

/**
 * A LightHouse answer with its header; subclasses add their fields.
 */
public abstract class GameMateAnswer extends XDRMessage {
    public final AnsHeader header;

    /**
     * The header starts with this message id. Its transaction id and status stay 0 until read.
     */
    protected GameMateAnswer(int msgId) {
        header = new AnsHeader(msgId);
    }

    @Override
    protected void write(XDRWriter out) {
        header.write(out);
    }

    @Override
    protected void read(XDRReader in) throws XDRException {
        header.read(in);
    }
}
