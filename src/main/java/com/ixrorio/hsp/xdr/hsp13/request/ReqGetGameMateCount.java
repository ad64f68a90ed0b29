/*
 * A game-mate request that adds no fields and only fixes its packet code; AnsGetGameMateCount's
 * MSG_ID is this code plus one.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.GameMateRequest;

public class ReqGetGameMateCount extends GameMateRequest {
    public static final int PACKET_CODE = 199099009;

    public ReqGetGameMateCount() {
        super(PACKET_CODE);
    }
}
