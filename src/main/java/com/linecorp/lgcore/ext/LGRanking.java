/*
 * Exposes ranking requests over a RankingCore: sorted score pages, own scores, ranking metadata
 * and score submission. Each public method logs its arguments through LGEnsure. It then hands
 * Helper.bind or Helper.bind_keep_parsedresponse the caller's callback plus a Function. That
 * Function receives a PredicateAndGameToken and issues exactly one RankingCore call with its game
 * token and predicate. The returned Optional is whatever the helper builds from that Function.
 * Instances come from the nested Dagger module, which takes the RankingCore from the object graph.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGTxid;
import dagger.Provides;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.ranking.android.core.RankingCore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;

import java.util.List;

import javax.inject.Singleton;

public class LGRanking {
    private static final String TAG = LGRanking.class.getName();
    /**
     * The backend for every request here; set once by the package-private constructor, which the
     * Dagger module below calls.
     */
    final RankingCore core;

    LGRanking(RankingCore core) {
        this.core = core;
    }

    public Optional<List<ScoreWithId>> getSortedScores(final String txid, final int factor, final int start, final int count, final Callback<List<ScoreWithId>> on_resp) {
        LGEnsure.logParams(TAG, "getSortedScores", "txid", txid, "start", start, "count", count, "on_resp", on_resp);
        return Helper.bind(on_resp, new Function<PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>>, Optional<ParsedResponse<List<ScoreWithId>>>>() {
            @Override
            public Optional<ParsedResponse<List<ScoreWithId>>> apply(PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>> pgto) {
                // start is treated as 1-based and clamped before reaching the core. For example,
                // start 1 becomes offset 0 and start 11 becomes 10. Start 0 or any negative start
                // becomes 0, so the core never receives a negative offset.
                return core.getSortedScoresData(txid, false, factor, start >= 1 ? start-1 : 0, count, pgto.gameToken(), pgto.predicate());
            }
        });
    }
    public Optional<List<ScoreWithId>> getPrevSortedScores(final String txid, final int factor, final int start, final int count, final Callback<List<ScoreWithId>> on_resp) {
        LGEnsure.logParams(TAG, "getPrevSortedScores", "txid", txid, "start", start, "count", count, "on_resp", on_resp);
        return Helper.bind(on_resp, new Function<PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>>, Optional<ParsedResponse<List<ScoreWithId>>>>() {
            @Override
            public Optional<ParsedResponse<List<ScoreWithId>>> apply(PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>> pgto) {
                // Same start mapping as getSortedScores; the only difference is true instead of
                // false as the second getSortedScoresData argument.
                return core.getSortedScoresData(txid, true, factor, start >= 1 ? start-1 : 0, count, pgto.gameToken(), pgto.predicate());
            }
        });
    }
    public Optional<List<Score>> getMyScore(final String txid, final List<ReqFactor> ls, final Callback<List<Score>> on_resp) {
        LGEnsure.logParams(TAG, "getMyScore", "txid", txid, "ls", ls, "on_resp", on_resp);
        return Helper.bind(on_resp, new Function<PredicateAndGameToken<ParsedResponse<List<Score>>>, Optional<ParsedResponse<List<Score>>>>() {
            @Override
            public Optional<ParsedResponse<List<Score>>> apply(PredicateAndGameToken<ParsedResponse<List<Score>>> pgto) {
                // The transaction id sent to the core comes from LGTxid.get().
                return core.getMyScore(LGTxid.get(), ls, pgto.gameToken(), pgto.predicate());
            }
        });
    }
    public Optional<List<RankingMetaInfo>> getMetadata(final String txid, final Callback<List<RankingMetaInfo>> on_resp) {
        LGEnsure.logParams(TAG, "getMetadata", "txid", txid, "on_resp", on_resp);
        return Helper.bind(on_resp, new Function<PredicateAndGameToken<ParsedResponse<List<RankingMetaInfo>>>, Optional<ParsedResponse<List<RankingMetaInfo>>>>() {
            @Override
            public Optional<ParsedResponse<List<RankingMetaInfo>>> apply(PredicateAndGameToken<ParsedResponse<List<RankingMetaInfo>>> pgto) {
                return core.getRankingMetaInfo(LGTxid.get(), pgto.gameToken(), pgto.predicate());
            }
        });
    }
    public Optional<ParsedResponse<String>> setMyScore(final String txid, final List<ReqScoreDataWithFactorType> inputScoreWithFactorType, final Callback<ParsedResponse<String>> on_resp) {
        LGEnsure.logParams(TAG, "setMyScore", "txid", txid, "inputScoreWithFactorType", inputScoreWithFactorType, "on_resp", on_resp);
        // Uses bind_keep_parsedresponse, and both the callback and the return type carry
        // ParsedResponse<String> itself rather than an unwrapped value, so callers get the whole
        // parsed response of the score submission.
        return Helper.bind_keep_parsedresponse(on_resp, new Function<PredicateAndGameToken<ParsedResponse<String>>, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(PredicateAndGameToken<ParsedResponse<String>> pgto) {
                return core.setMyScore(LGTxid.get(), inputScoreWithFactorType, pgto.gameToken(), pgto.predicate());
            }
        });
    }
    @dagger.Module(complete = false, library = true, injects = LGRanking.class)
    public static class Module {
        @Provides @Singleton
        LGRanking providesLGRanking(RankingCore core) {
            return new LGRanking(core);
        }
    }
}
