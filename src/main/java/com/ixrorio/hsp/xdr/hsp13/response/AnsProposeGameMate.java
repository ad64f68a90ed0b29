package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.GameMateAnswer;

/**
 * Answers ReqProposeGameMate, one above its code; only the base fields.
 */
public class AnsProposeGameMate extends GameMateAnswer {
    public static final int MSG_ID = 199099002;

    public AnsProposeGameMate() {
        super(MSG_ID);
    }
}
