package com.ixrorio.hsp;

import org.json.JSONObject;

/**
 * A member's score in a ranking: its best score in the period, its rank and the game's data.
 */
public class HSPScore {
    private final long memberNo;
    private final double score;
    private final int rank;
    private final String extraData;

    /**
     * Missing fields take the org.json defaults: 0 for memberNo and rank, NaN for score, "" for
     * extraData.
     */
    HSPScore(JSONObject o) {
        memberNo = o.optLong("memberNo");
        score = o.optDouble("score");
        rank = o.optInt("rank");
        extraData = o.optString("extraData");
    }

    public long getMemberNo() {
        return memberNo;
    }

    public double getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public String getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        return "HSPScore{memberNo=" + memberNo + ", score=" + score + ", rank=" + rank + ", extraData=" + extraData + "}";
    }
}
