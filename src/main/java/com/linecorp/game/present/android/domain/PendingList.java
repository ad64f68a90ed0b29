/*
 * Holds a total count and a list of pending entries, each naming an id, a content id and a sender;
 * there are no setters, so the fields start null or zero until a reflection-based reader fills
 * them.
 */
package com.linecorp.game.present.android.domain;

import java.util.List;

/**
 * A page of the presents that wait to be accepted.
 */
public class PendingList {
    private int total;
    private List<Pending> presents;

    public int getTotal() {
        return total;
    }

    public List<Pending> getPresents() {
        return presents;
    }

    /**
     * Static nested, so entries exist without a PendingList instance.
     */
    public static class Pending {
        private String id;
        private String contentId;
        private String from;

        public String getId() {
            return id;
        }

        public String getContentId() {
            return contentId;
        }

        public String getFrom() {
            return from;
        }
    }
}
