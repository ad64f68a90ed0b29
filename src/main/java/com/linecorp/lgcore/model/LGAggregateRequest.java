package com.linecorp.lgcore.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.util.List;

import javax.annotation.Nullable;

/**
 * What one aggregated (merge) call asks for. Each with-method returns a new request with one
 * more part; InternalAggregateRequestHelper turns it into the merge request.
 */
public class LGAggregateRequest {
    /**
     * Package-private so InternalAggregateRequestHelper reads them directly. Null or false means
     * the part is not asked for.
     */
    @Nullable String txid;
    boolean verify;
    @Nullable int[] friends;
    @Nullable int[] channelFriends;
    boolean rankingMeta;
    @Nullable int[] ranking;
    @Nullable List<Integer> myScoreFactors;
    @Nullable String presentMetaContentId;
    boolean presentPendingCount;

    public LGAggregateRequest() {
    }

    /**
     * Shallow copy: arrays and the list are shared between requests. The with-methods replace them
     * and never write into them.
     */
    private LGAggregateRequest copy() {
        LGAggregateRequest r = new LGAggregateRequest();
        r.txid = txid;
        r.verify = verify;
        r.friends = friends;
        r.channelFriends = channelFriends;
        r.rankingMeta = rankingMeta;
        r.ranking = ranking;
        r.myScoreFactors = myScoreFactors;
        r.presentMetaContentId = presentMetaContentId;
        r.presentPendingCount = presentPendingCount;
        return r;
    }

    public static LGAggregateRequest create() {
        return new LGAggregateRequest();
    }

    /**
     * Each with-method leaves this request unchanged, so a base request can be reused. Calling the
     * same with-method twice keeps only the last values.
     */
    public LGAggregateRequest withTxid(String txid) {
        LGAggregateRequest r = copy();
        r.txid = txid;
        return r;
    }

    public LGAggregateRequest withVerify() {
        LGAggregateRequest r = copy();
        r.verify = true;
        return r;
    }

    /** LINE friends, display of them from start (1-based). */
    public LGAggregateRequest withFriends(int start, int display) {
        LGAggregateRequest r = copy();
        r.friends = new int[] { start, display };
        return r;
    }

    /** LINE friends who play this game. */
    public LGAggregateRequest withSameChannelFriends(int start, int display) {
        LGAggregateRequest r = copy();
        r.channelFriends = new int[] { start, display };
        return r;
    }

    public LGAggregateRequest withRankingMeta() {
        LGAggregateRequest r = copy();
        r.rankingMeta = true;
        return r;
    }

    /** The ranking of the factor, display entries from start (1-based). */
    public LGAggregateRequest withRanking(int factor, int start, int display) {
        LGAggregateRequest r = copy();
        r.ranking = new int[] { factor, start, display };
        return r;
    }

    public LGAggregateRequest withMyScore(List<Integer> factors) {
        LGAggregateRequest r = copy();
        // The copy keeps later changes to the caller's list out. A null list or a null element
        // throws NullPointerException.
        r.myScoreFactors = ImmutableList.copyOf(factors);
        return r;
    }

    /** The metadata of one present content, or of all with "@all". */
    public LGAggregateRequest withPresentMeta(String contentId) {
        LGAggregateRequest r = copy();
        r.presentMetaContentId = contentId;
        return r;
    }

    public LGAggregateRequest withPresentPendingCount() {
        LGAggregateRequest r = copy();
        r.presentPendingCount = true;
        return r;
    }

    public String toJson() {
        // Gson leaves out null fields by default, but always writes the boolean ones.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Builds the JSON again on each call.
        return "LGAggregateRequest" + toJson();
    }
}
