/*
 * The base for requests that carry a ReqHeader followed by three fixed fields.
 */
package com.ixrorio.hsp.xdr;

import XDR.XDRException;
import XDR.XDRMessage;
import XDR.XDRReader;
import XDR.XDRWriter;

/**
 * A game-mate request: the member, its game and the other member.
 */
public abstract class GameMateRequest extends XDRMessage {
    public final ReqHeader header;
    public long memberNo;
    public int gameNo;
    public long opponent;

    protected GameMateRequest(int packetCode) {
        header = new ReqHeader(packetCode);
    }

    @Override
    protected void write(XDRWriter out) {
        header.write(out);
        // After the header, the wire order is a 64-bit member number, a 32-bit game number and a
        // 64-bit opponent. read mirrors this field for field, so changing one side means changing
        // the other.
        out.writeHyper(memberNo).writeInt(gameNo).writeHyper(opponent);
    }

    @Override
    protected void read(XDRReader in) throws XDRException {
        header.read(in);
        memberNo = in.readHyper();
        gameNo = in.readInt();
        opponent = in.readHyper();
    }
}
