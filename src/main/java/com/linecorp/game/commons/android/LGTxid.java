package com.linecorp.game.commons.android;

import java.util.UUID;

/**
 * Transaction ids that tie a request to its reply.
 */
public final class LGTxid {
    private LGTxid() {
    }

    /**
     * Random and not derived from the request, so the id must be carried to match the reply.
     */
    public static String get() {
        return UUID.randomUUID().toString();
    }
}
