package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.GameMateAnswer;

/**
 * Answers ReqRejectGameMate, one above its code; only the base fields.
 */
public class AnsRejectGameMate extends GameMateAnswer {
    public static final int MSG_ID = 199099006;

    public AnsRejectGameMate() {
        super(MSG_ID);
    }
}
