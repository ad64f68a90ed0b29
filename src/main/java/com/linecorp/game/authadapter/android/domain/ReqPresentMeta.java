package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

/**
 * A ReqBase request that adds one readable and writable content id, null until it is set.
 */
public class ReqPresentMeta extends ReqBase {
    private String contentId;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
