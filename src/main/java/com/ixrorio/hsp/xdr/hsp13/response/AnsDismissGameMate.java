/*
 * A game-mate answer with no fields of its own, set apart only by its MSG_ID, one above
 * ReqDismissGameMate's PACKET_CODE.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.GameMateAnswer;

public class AnsDismissGameMate extends GameMateAnswer {
    public static final int MSG_ID = 199099008;

    public AnsDismissGameMate() {
        super(MSG_ID);
    }
}
