/*
 * Write-only holder of the id of a present to accept.
 */
package com.linecorp.game.present.android.domain;

public class ReqAcceptPresent {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
