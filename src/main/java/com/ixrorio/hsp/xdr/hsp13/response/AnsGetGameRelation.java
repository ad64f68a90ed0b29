/*
 * A game-mate answer that carries a one-string relation marker, written after the GameMateAnswer
 * fields and defaulting to "X" until set or read.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import XDR.XDRException;
import XDR.XDRReader;
import XDR.XDRWriter;

import com.ixrorio.hsp.xdr.GameMateAnswer;

public class AnsGetGameRelation extends GameMateAnswer {
    public static final int MSG_ID = 199099012;
    /** "X" none, "]" proposed to the other, "[" proposed by the other, "=" mates */
    public String relationType = "X";

    public AnsGetGameRelation() {
        super(MSG_ID);
    }

    @Override
    protected void write(XDRWriter out) {
        super.write(out);
        out.writeString(relationType);
    }

    @Override
    protected void read(XDRReader in) throws XDRException {
        super.read(in);
        // This replaces the default with whatever string arrives; it is not checked against the
        // four documented markers.
        relationType = in.readString();
    }
}
