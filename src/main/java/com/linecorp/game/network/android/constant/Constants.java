package com.linecorp.game.network.android.constant;

public final class Constants {
    private Constants() {
    }

    /** The request failed in the client, before or while talking to the server. */
    public static final long ERROR_CLIENT_INTERNAL = 6001L;
}
