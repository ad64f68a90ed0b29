/*
 * A game-mate answer that carries a count: write and read add one XDR int after the GameMateAnswer
 * fields.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import XDR.XDRException;
import XDR.XDRReader;
import XDR.XDRWriter;

import com.ixrorio.hsp.xdr.GameMateAnswer;

public class AnsGetGameMateCount extends GameMateAnswer {
    public static final int MSG_ID = 199099010;
    public int count;

    public AnsGetGameMateCount() {
        super(MSG_ID);
    }

    @Override
    protected void write(XDRWriter out) {
        super.write(out);
        out.writeInt(count);
    }

    @Override
    protected void read(XDRReader in) throws XDRException {
        // The base fields come first in both write and read, so the count sits at the same offset
        // on each side; reordering either breaks decoding.
        super.read(in);
        count = in.readInt();
    }
}
