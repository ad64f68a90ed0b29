package com.ixrorio.hsp.xdr.serverpush;

import XDR.XDRException;
import XDR.XDRReader;
import XDR.XDRWriter;

import com.ixrorio.hsp.xdr.GameMateAnswer;

/**
 * What the LightHouse pushes to a member when another member proposes, accepts, rejects or
 * removes it as game mate (event type 1 to 4).
 */
public class AnsServerPushGameMateEvent extends GameMateAnswer {
    public static final int MSG_ID = 199099082;
    public byte gameMateEventType;
    public long opponent;

    public AnsServerPushGameMateEvent() {
        super(MSG_ID);
    }

    @Override
    protected void write(XDRWriter out) {
        super.write(out);
        // XDR has no byte type, so the event type goes as a 4-byte int and the opponent as a
        // 64-bit hyper.
        out.writeInt(gameMateEventType).writeHyper(opponent);
    }

    @Override
    protected void read(XDRReader in) throws XDRException {
        super.read(in);
        // Narrowed back to a byte, so an int outside -128 to 127 wraps.
        gameMateEventType = (byte) in.readInt();
        opponent = in.readHyper();
    }
}
