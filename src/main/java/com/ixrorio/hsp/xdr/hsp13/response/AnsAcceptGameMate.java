/*
 * A game-mate answer with no fields of its own, set apart only by its MSG_ID, one above
 * ReqAcceptGameMate's PACKET_CODE.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.GameMateAnswer;

public class AnsAcceptGameMate extends GameMateAnswer {
    public static final int MSG_ID = 199099004;

    public AnsAcceptGameMate() {
        super(MSG_ID);
    }
}
