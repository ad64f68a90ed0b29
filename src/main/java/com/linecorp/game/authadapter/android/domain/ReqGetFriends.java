package com.linecorp.game.authadapter.android.domain;

/**
 * The page of friends to fetch; its fields become the query.
 */
public class ReqGetFriends {
    private int start;
    private int display;

    /**
     * Nothing is checked, so negative values go out as given.
     */
    public ReqGetFriends(int start, int display) {
        this.start = start;
        this.display = display;
    }
}
