package com.linecorp.game.ranking.android.domain;

/**
 * A ranking factor the game has.
 */
public class RankingMetaInfo {
    /**
     * No setters: set reflectively, so a missing factor reads as 0.
     */
    private int factor;
    private String name;

    public int getFactor() {
        return factor;
    }

    public String getName() {
        return name;
    }
}
