/*
 * Write-only holder of the content id to send and the recipient it goes to.
 */
package com.linecorp.game.present.android.domain;

public class ReqSendPresent {
    private String contentId;
    private String to;

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
