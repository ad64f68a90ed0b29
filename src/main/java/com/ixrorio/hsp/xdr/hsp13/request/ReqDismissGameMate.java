/*
 * A game-mate request that adds no fields and only fixes its packet code; AnsDismissGameMate's
 * MSG_ID is this code plus one.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.GameMateRequest;

public class ReqDismissGameMate extends GameMateRequest {
    public static final int PACKET_CODE = 199099007;

    public ReqDismissGameMate() {
        super(PACKET_CODE);
    }
}
