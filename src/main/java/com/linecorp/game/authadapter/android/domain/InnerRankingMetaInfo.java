package com.linecorp.game.authadapter.android.domain;

/**
 * A read-only pair of an int factor and a name; they default to 0 and null.
 */
public class InnerRankingMetaInfo {
    private int factor;
    private String name;

    public int getFactor() {
        return factor;
    }

    public String getName() {
        return name;
    }
}
