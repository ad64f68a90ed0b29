package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonObject;

/**
 * One answer inside a merge reply: its HTTP code and its data.
 */
public class ResMerge {
    /**
     * code is a primitive and reads 0 when missing.
     */
    private int code;
    private JsonObject data;

    public int getCode() {
        return code;
    }

    public JsonObject getData() {
        return data;
    }
}
