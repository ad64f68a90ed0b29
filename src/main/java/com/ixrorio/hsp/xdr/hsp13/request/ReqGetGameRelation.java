/*
 * A game-mate request that adds no fields and only fixes its packet code; AnsGetGameRelation's
 * MSG_ID is this code plus one.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.GameMateRequest;

public class ReqGetGameRelation extends GameMateRequest {
    public static final int PACKET_CODE = 199099011;

    public ReqGetGameRelation() {
        super(PACKET_CODE);
    }
}
