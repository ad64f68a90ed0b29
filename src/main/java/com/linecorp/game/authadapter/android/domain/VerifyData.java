package com.linecorp.game.authadapter.android.domain;

/**
 * Holds one game token string, read-only and null unless filled.
 */
public class VerifyData {
    private String gameToken;

    public String getGameToken() {
        return gameToken;
    }
}
