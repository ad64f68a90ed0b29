/*
 * A game-mate request that adds no fields and only fixes its packet code; AnsAcceptGameMate's
 * MSG_ID is this code plus one.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.GameMateRequest;

public class ReqAcceptGameMate extends GameMateRequest {
    public static final int PACKET_CODE = 199099003;

    public ReqAcceptGameMate() {
        super(PACKET_CODE);
    }
}
