/*
 * Sends the ranking requests for one app, country and language, and turns the server's JSON
 * replies into ParsedResponse values. Each request method first answers bad input, such as an
 * empty game token, with a response it builds itself and sends nothing. Otherwise it fills a
 * request through initReqBase, serialises it with makeHttpReqParams and makeHeaders, and hands it
 * to the Server together with a listener around on_resp. It then parses the returned Response
 * again into an AtomicReference and returns that result. setServer must run before any request,
 * because server starts as null.
 */
package com.linecorp.game.ranking.android.core;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.ranking.android.constant.RankingConstants;
import com.linecorp.game.ranking.android.domain.RankProfile;
import com.linecorp.game.ranking.android.domain.RankProfileWithScore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqFactorWithToken;
import com.linecorp.game.ranking.android.domain.ReqGetScore;
import com.linecorp.game.ranking.android.domain.ReqGetScores;
import com.linecorp.game.ranking.android.domain.ReqPutScore;
import com.linecorp.game.ranking.android.domain.ReqScoreData;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ResGetRankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ResGetScore;
import com.linecorp.game.ranking.android.domain.ResGetSortedScoresWithId;
import com.linecorp.game.ranking.android.domain.ResSetScore;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.game.ranking.android.service.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.linecorp.game.network.android.service.ServerCommunicator.makeListener;
import static com.linecorp.game.ranking.android.constant.RankingConstants.ERROR_INVALID_PARAMETER;
import static com.linecorp.game.ranking.android.constant.RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA;
import static com.linecorp.game.ranking.android.constant.RankingConstants.HTTP_CODE_EMPTY_DEFAULT;
import static com.linecorp.game.ranking.android.constant.RankingConstants.HTTP_CONTENT_TYPE_KEY;
import static com.linecorp.game.ranking.android.constant.RankingConstants.HTTP_CONTENT_TYPE_VALUE;
import static com.linecorp.game.ranking.android.constant.RankingConstants.HTTP_LGAPP_GAME_TOKEN_KEY;
import static com.linecorp.game.ranking.android.constant.RankingConstants.RESPONSE_DONT_CONTAIN_DATA_FIELD;

/**
 * The constructor has no access modifier, so instances can only be created from within this
 * package.
 */
public final class RankingCore {
    @Nonnull
    private static final String                     TAG                         = RankingCore.class.getSimpleName();
    @Nonnull
    private static final Gson                       gson                        = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Each result type has its own shared absent value and a TypeToken; the token lets Gson parse
     * the generic response class, and the absent value is what a listener is given for data that
     * is missing.
     */
    private static Optional< List<RankingMetaInfo> > METADATA_ABSENT            = Optional.absent();
    private static TypeToken<ResGetRankingMetaInfo> GET_RANKING_META_TYPE_TOKEN = new TypeToken<ResGetRankingMetaInfo>(){};
    
    private static Optional< List<Score> >          SCORE_ABSENT                = Optional.absent();
    private static TypeToken<ResGetScore>           GET_SCORE_TYPE_TOKEN        = new TypeToken<ResGetScore>(){};
    private static TypeToken<ResSetScore>           SET_SCORE_TYPE_TOKEN        = new TypeToken<ResSetScore>(){};

    private static Optional< List<ScoreWithId> >    SORTED_SCORES_ABSENT        = Optional.absent();
    private static TypeToken<ResGetSortedScoresWithId> GET_SORTED_SCORES_TYPE_TOKEN    = new TypeToken<ResGetSortedScoresWithId>(){};

    /**
     * Stays null until setServer runs; every request method dereferences it as soon as its input
     * checks pass.
     */
    @Nullable                 private volatile Server                 server          = null;
                              /**
                               * Set only by the constructor; in this class it goes only into the
                               * body of sorted-score requests and never into a header.
                               */
                              private volatile String                 accessToken     = "";
                              /**
                               * Starts as an empty ImmutableMap and is not reassigned in this
                               * class; makeHeaders copies it before adding entries, because an
                               * ImmutableMap rejects put.
                               */
                              private  Map<String, String>            base_headers        = ImmutableMap.of();
                              private final String                    appId;
                              private final String                    countryCode;
                              private final String                    acceptLanguage;
                              private final String                    serverUrl;
                              private final int                       connectionTimeout,
                                                                      asyncWaitTimeout;

    /**
     * Only stores the settings and logs them with the access token masked. No server is attached
     * yet, so setServer has to follow before any request method is called.
     */
    RankingCore(String serverUrl, 
                                  int connectionTimeout, 
                                  int asyncWaitTimeout,
                                  String userId,
                                  String accessToken,
                                  String appId,
                                  String countryCode,
                                  String acceptLanguage){
                LGEnsure.logParams(TAG, "new RankingCore",
                    "serverUrl", serverUrl,
                    "connectionTimeout", connectionTimeout,
                    "asyncWaitTimeout", asyncWaitTimeout,
                    "userId", userId,
                    "accessToken", hideSecret(accessToken),
                    "appId", appId,
                    "countryCode", countryCode,
                    "acceptLanguage", acceptLanguage,
                    "version", RankingConstants.getVersion());
                this.appId = appId;
                this.countryCode = countryCode;
                this.acceptLanguage = acceptLanguage;
                this.accessToken = accessToken;
                this.serverUrl = serverUrl;
                this.connectionTimeout = connectionTimeout;
                this.asyncWaitTimeout = asyncWaitTimeout;
    }

    // keeps tokens out of the log output
    private static String hideSecret(String secret){
        // Any non-null token, whatever its length, is logged as the same four asterisks, so
        // neither its value nor its length reaches the log; null stays null.
        return secret == null ? null : "****";
    }

    /**
     * The server gets the stored URL and both timeouts before it is written to the volatile field,
     * so a thread that reads the new server also sees that configuration.
     */
    void setServer(Server server) {
        server.setServerInfo(serverUrl, connectionTimeout, asyncWaitTimeout);
        this.server = server;
    }
                     /**
                      * Builds a new mutable map for each request. The base headers go in first;
                      * the game token and the JSON content type are added after them and replace
                      * any base entries with the same names.
                      */
                     private Map<String, String> makeHeaders(String gameToken){
                         final Map<String, String> headers = new HashMap<String, String>(base_headers);
                         headers.put(HTTP_LGAPP_GAME_TOKEN_KEY, gameToken);
                         headers.put(HTTP_CONTENT_TYPE_KEY, HTTP_CONTENT_TYPE_VALUE);
                         return headers;
                     }

                     /**
                      * Gson serialises the runtime class of reqBase, so fields that belong only to
                      * subclasses, such as the params of ReqGetScore, are written too. The whole
                      * body is logged at debug level.
                      */
                     private HttpReqParams makeHttpReqParams(ReqBase reqBase, String gameToken){
                         final HttpReqParams httpReqParams = new HttpReqParams();
                         httpReqParams.setHeaders(makeHeaders(gameToken));
                         httpReqParams.setEntity(LGEnsure.notNull(gson.toJson(reqBase), ""));
                         Log.d(TAG, "Entity:" + httpReqParams.getEntity());
                         return httpReqParams;
                     }

                     /**
                      * Fills the fields every request shares and returns the same object it was
                      * given. Callers may chain the result or ignore it, as getMyScore does.
                      */
                     private ReqBase initReqBase(ReqBase reqBase, String txid){
                         reqBase.setTxid(txid);
                         reqBase.setAppId(appId);
                         reqBase.setCountryCode(countryCode);
                         reqBase.setAcceptLanguage(acceptLanguage);
                         return reqBase;
                     }

        // meta-info (requires gameToken)
        public Optional<ParsedResponse<List<RankingMetaInfo>>> getRankingMetaInfo(
                   final String txid,
                   final String gameToken,
                   final Predicate<ParsedResponse<List<RankingMetaInfo>>> on_resp){
        
                    // The metadata request is a bare ReqBase with no params, so only the shared
                    // fields and the game token header identify the call.
                    LGEnsure.logParams(TAG, "getRankingMetaInfo",
                            "txid", txid,
                            "gameToken", hideSecret(gameToken));
                    // An empty token sends nothing. on_resp gets a response with
                    // HTTP_CODE_EMPTY_DEFAULT, absent data and ERROR_INVALID_PARAMETER, and the
                    // method returns that same object.
                    if(gameToken.length() == 0){
                        ParsedResponse<List<RankingMetaInfo>> resp = ParsedResponse.<List<RankingMetaInfo>>create(
                            HTTP_CODE_EMPTY_DEFAULT,
                            METADATA_ABSENT,
                            ERROR_INVALID_PARAMETER,
                            "Invalid parameter.",
                            ParsedResponse.NO_EXCEPTION);
                        on_resp.apply(resp);
                        return Optional.of(resp);
                    }
                    // The listener given to the server is built with true and wraps the caller's
                    // on_resp; the Response the server returns is kept for the second parse below.
                    final Optional<Response> resp = server.sendRankingMetaInfo(
                        false,
                        txid,
                        makeHttpReqParams(initReqBase(new ReqBase(), txid), gameToken),
                        makeListener(TAG + ">getRankingMetaInfo",
                                ERROR_RECEIVED_EMPTY_RANKING_DATA,
                                txid,
                                METADATA_ABSENT,
                                GET_RANKING_META_TYPE_TOKEN,
                                gson,
                                true,
                                on_resp));
                    // The returned Response is parsed again by a listener built with the same
                    // arguments except false and a target that fills ref, and ref is then
                    // returned. resp.get() needs a present Optional, because Guava throws
                    // IllegalStateException when it is absent.
                    final AtomicReference<ParsedResponse<List<RankingMetaInfo>>> ref = new AtomicReference<ParsedResponse<List<RankingMetaInfo>>>();
                    makeListener(TAG + ">getRankingMetaInfo",
                            ERROR_RECEIVED_EMPTY_RANKING_DATA,
                            txid,
                            METADATA_ABSENT,
                            GET_RANKING_META_TYPE_TOKEN,
                            gson,
                            false,
                            new LGSetRefOnApply<ParsedResponse<List<RankingMetaInfo>>>(ref)).recv(resp.get());
                    return Optional.of(ref.get());
        }

        // get my score
        public Optional<ParsedResponse<List<Score>>> getMyScore(
                    final String txid,
                    final List<ReqFactor> factor,
                    final String gameToken,
                    final Predicate<ParsedResponse<List<Score>>> on_resp){
                        // factor.size is logged as -1 when factor is null; that null is still
                        // passed on as the request params.
                        LGEnsure.logParams(TAG, "getMyScore",
                                "txid", txid,
                                "gameToken", hideSecret(gameToken),
                                "factor.size", factor == null ? -1 : factor.size());
                        // Same early exit as getRankingMetaInfo, with SCORE_ABSENT as the data and
                        // no request sent.
                        if(gameToken.length() == 0){
                            ParsedResponse<List<Score>> resp = ParsedResponse.<List<Score>>create(
                                HTTP_CODE_EMPTY_DEFAULT,
                                SCORE_ABSENT,
                                ERROR_INVALID_PARAMETER,
                                "Invalid parameter.",
                                ParsedResponse.NO_EXCEPTION);
                            on_resp.apply(resp);
                            return Optional.of(resp);
                        }
                        final ReqGetScore reqGetScore = new ReqGetScore();
                        // initReqBase changes reqGetScore in place, so its return value is not
                        // needed here.
                        initReqBase(reqGetScore, txid);
                        reqGetScore.setParams(factor);
                        // Unlike the metadata call, both listeners for this request are built with
                        // false.
                        final Optional<Response> resp = server.sendGetScore(
                            false,
                            txid,
                            makeHttpReqParams(reqGetScore, gameToken),
                            makeListener(TAG + ">getMyScore",
                                    ERROR_RECEIVED_EMPTY_RANKING_DATA,
                                    txid,
                                    SCORE_ABSENT,
                                    GET_SCORE_TYPE_TOKEN,
                                    gson,
                                    false,
                                    on_resp));
                        // Filled by the second parse of the same Response, so the return value and
                        // the callback come from one server reply.
                        final AtomicReference<ParsedResponse<List<Score>>> ref = new AtomicReference<ParsedResponse<List<Score>>>();
                        makeListener(TAG + ">getMyScore",
                                ERROR_RECEIVED_EMPTY_RANKING_DATA,
                                txid,
                                SCORE_ABSENT,
                                GET_SCORE_TYPE_TOKEN,
                                gson,
                                false,
                                new LGSetRefOnApply<ParsedResponse<List<Score>>>(ref)).recv(resp.get());
                        return Optional.of(ref.get());
        }

        // set my score
        public Optional<ParsedResponse<String>> setMyScore(
                    final String txid,
                    final List<ReqScoreDataWithFactorType> inputScoreWithFactorType,
                    final String gameToken,
                    final Predicate<ParsedResponse<String>> on_resp){
                        LGEnsure.logParams(TAG, "setMyScore",
                                "txid", txid,
                                "gameToken", hideSecret(gameToken),
                                "inputScoreWithFactorType.size", inputScoreWithFactorType == null ? -1 : inputScoreWithFactorType.size());
                        // Rejects an empty token or an empty score list before any request. The
                        // locally built response uses noData(String.class) as its data, because
                        // this call returns a String rather than a list.
                        if(gameToken.length() == 0 || inputScoreWithFactorType.size() == 0){
                            ParsedResponse<String> resp = ParsedResponse.<String>create(
                                HTTP_CODE_EMPTY_DEFAULT,
                                ParsedResponse.<String>noData(String.class),
                                ERROR_INVALID_PARAMETER,
                                "Invalid parameter.",
                                ParsedResponse.NO_EXCEPTION);
                            on_resp.apply(resp);
                            return Optional.of(resp);
                        }
                        // Copies each entry's factor and score into a ReqScoreData in input order;
                        // the list is sized up front to match the input. For example, input
                        // [(factor 1, score 300), (factor 2, score 45)] gives two ReqScoreData in
                        // that same order.
                        final List<ReqScoreData> list_of_scores_with_factors = new ArrayList<ReqScoreData>(inputScoreWithFactorType.size());
                        for(final ReqScoreDataWithFactorType score_with_factor : inputScoreWithFactorType){
                            list_of_scores_with_factors.add(new ReqScoreData(score_with_factor.getFactor(), score_with_factor.getScore()));
                        }
                        final ReqPutScore reqPutScore = new ReqPutScore();
                        initReqBase(reqPutScore, txid);
                        reqPutScore.setParams(list_of_scores_with_factors);
                        // Sent with true as the first argument, where the two read calls above
                        // pass false. Both listeners get RESPONSE_DONT_CONTAIN_DATA_FIELD instead
                        // of ERROR_RECEIVED_EMPTY_RANKING_DATA.
                        final Optional<Response> resp = server.sendSetScore(
                            true,
                            txid,
                            makeHttpReqParams(reqPutScore, gameToken),
                            makeListener(TAG + ">setMyScore",
                                    RESPONSE_DONT_CONTAIN_DATA_FIELD,
                                    txid,
                                    ParsedResponse.<String>noData(String.class),
                                    SET_SCORE_TYPE_TOKEN,
                                    gson,
                                    false,
                                    on_resp));
                        // Same double-parse pattern as the read calls: ref holds the result built
                        // from the Response that sendSetScore returns.
                        final AtomicReference<ParsedResponse<String>> ref = new AtomicReference<ParsedResponse<String>>();
                        makeListener(TAG + ">setMyScore",
                                RESPONSE_DONT_CONTAIN_DATA_FIELD,
                                txid,
                                ParsedResponse.<String>noData(String.class),
                                SET_SCORE_TYPE_TOKEN,
                                gson,
                                false,
                                new LGSetRefOnApply<ParsedResponse<String>>(ref)).recv(resp.get());
                        return Optional.of(ref.get());
        }

        // sorted scores
        // cuts the received list down to count entries from the 0-based startIndex before passing it on
        private Predicate<ParsedResponse<List<ScoreWithId>>> filter_before_sending_to(final int count,
            final int startIndex,
            final Predicate<ParsedResponse<List<ScoreWithId>>> on_resp){
            // Wraps on_resp so it sees only the requested slice. The other response fields are
            // copied as they are: HTTP code, status code, message and exception.
            return new Predicate<ParsedResponse<List<ScoreWithId>>>(){
                        @Override
                        public boolean apply(final ParsedResponse<List<ScoreWithId>> old){
                            Optional<List<ScoreWithId>> newdata;
                            // Absent data is passed on as it is, so an empty or failed reply
                            // reaches on_resp without any slicing.
                            if(!old.data().isPresent()){
                                newdata = old.data(); // absent
                            } else {
                                final List<ScoreWithId> oldlist = old.data().get();
                                Log.d(TAG, "make indexed list. oldlist(size:" + oldlist.size() + ") startIdx:" + startIndex + ", count:" + count);
                                // Clamps both ends. With startIndex 2, count 5 and 6 items the
                                // result is subList(2, 6), which is items 3 to 6. A startIndex
                                // below 0 starts at the first item. A start past the end makes
                                // fromIndex larger than toIndex, which throws. The view shares
                                // storage with the parsed list.
                                final List<ScoreWithId> newlist = oldlist.subList(Math.max(startIndex, 0), Math.min(startIndex + count, oldlist.size()));
                                newdata = Optional.of(newlist);
                            }
                            final ParsedResponse<List<ScoreWithId>> filtered = ParsedResponse.create(old.httpCode(),
                                newdata,
                                old.statusCode(),
                                old.statusMessage(),
                                old.e());
                            on_resp.apply(filtered);
                            // Always returns false; the value returned by on_resp is ignored.
                            return false;
                }
                // Delegates to Object.equals, so two of these wrappers are equal only when they
                // are the same instance.
                @Override
                public boolean equals(@Nullable Object o){
                    return super.equals(o);
                }
            };
        }

        public Optional<ParsedResponse<List<ScoreWithId>>> getSortedScoresData(
                    final String txid,
                    final boolean isPrev,
                    final int factor,
                    final int startIndex,
                    final int count,
                    final String gameToken,
                    final Predicate<ParsedResponse<List<ScoreWithId>>> on_resp){
                        LGEnsure.logParams(TAG, "getSortedScoresData",
                                "txid", txid,
                                "gameToken", hideSecret(gameToken),
                                "isPrev", isPrev,
                                "factor", factor,
                                "startIndex", startIndex,
                                "count", count);
                        // A zero count is rejected just like an empty token, but with
                        // ERROR_RECEIVED_EMPTY_RANKING_DATA as the status instead of
                        // ERROR_INVALID_PARAMETER. This early path skips the filter, so on_resp
                        // gets SORTED_SCORES_ABSENT directly.
                        if(gameToken.length() == 0 ||
                                count == 0){
                            ParsedResponse<List<ScoreWithId>> resp = ParsedResponse.<List<ScoreWithId>>create(
                                HTTP_CODE_EMPTY_DEFAULT,
                                SORTED_SCORES_ABSENT,
                                ERROR_RECEIVED_EMPTY_RANKING_DATA,
                                "Invalid parameter.",
                                ParsedResponse.NO_EXCEPTION);
                            on_resp.apply(resp);
                            return Optional.of(resp);
                        }

                        // initReqBase fills the shared fields in place; the single param set next
                        // holds the factor and the stored access token.
                        final ReqGetScores reqGetScores = new ReqGetScores();
                        initReqBase(reqGetScores, txid);

                        // body params: the ranking factor and the user's access token
                        reqGetScores.setParam(new ReqFactorWithToken(factor, accessToken));
                        // isPrev and factor go to the server as call arguments as well as in the
                        // body. Each listener wraps its target in filter_before_sending_to, so the
                        // callback and the returned value both see the same count-sized slice of
                        // the reply.
                        final Optional<Response> resp = server.sendGetSortedScoresData(
                            true,
                            isPrev,
                            factor,
                            txid,
                            makeHttpReqParams(reqGetScores, gameToken),
                            makeListener(TAG + ">getSortedScoresData",
                                    ERROR_RECEIVED_EMPTY_RANKING_DATA,
                                    txid,
                                    SORTED_SCORES_ABSENT,
                                    GET_SORTED_SCORES_TYPE_TOKEN,
                                    gson,
                                    true,
                                    filter_before_sending_to(count, startIndex, on_resp)));
                        // A second filter is built for this path; it holds only count, startIndex
                        // and its target, so the two paths share no state.
                        final AtomicReference<ParsedResponse<List<ScoreWithId>>> ref = new AtomicReference<ParsedResponse<List<ScoreWithId>>>();
                        makeListener(TAG + ">getSortedScoresData",
                                ERROR_RECEIVED_EMPTY_RANKING_DATA,
                                txid,
                                SORTED_SCORES_ABSENT,
                                GET_SORTED_SCORES_TYPE_TOKEN,
                                gson,
                                false,
                                filter_before_sending_to(count, startIndex, new LGSetRefOnApply<ParsedResponse<List<ScoreWithId>>>(ref))).recv(resp.get());
                        return Optional.of(ref.get());
        }

/*
    Walks the sorted scores in order and keeps a score only if its mid belongs
    to friendsList or to myProfile; the matching profile is returned with that
    score. Scores of any other mid are dropped, and friends without a score
    are not listed.
 */
     public static List<RankProfileWithScore> convertToRankingDataWithSortedScoresData(
                    final RankProfile myProfile,
                    final List<RankProfile> friendsList,
                    final List<ScoreWithId> sortedScores){
                        // If any input is null, the three inputs are logged and a new empty list
                        // is returned instead of throwing.
                        if (myProfile == null ||
                                friendsList == null ||
                                sortedScores == null) {
                            LGEnsure.logParams(TAG, "convertToRankingDataWithSortedScoresData",
                                "profile", myProfile,
                                "friendsList", friendsList,
                                "sortedScores", sortedScores);
                            return new ArrayList<RankProfileWithScore>();
                        }
                        Log.d(TAG, "is called. myProfile:" + myProfile.getDisplayName() + ", friendsList:" + friendsList.size() + ", sortedScores:" + sortedScores.size());
                        final List<RankProfileWithScore> retList = new ArrayList<RankProfileWithScore>();
                        // Keyed by mid; if two friends share a mid, the later one replaces the
                        // earlier.
                        final Map<String, RankProfileWithScore> match_scores_and_friends = new HashMap<String, RankProfileWithScore>();
                        // initialize data model for getting sortedScores
                        for(final RankProfile friend : friendsList){
                            // Every friend starts at 0.0, but a friend is added to the result only
                            // when a score with that mid appears in sortedScores.
                            match_scores_and_friends.put(friend.getMid(), new RankProfileWithScore(friend, 0.0));
                        }
                        // update data after getting sortedScores
                        for(final ScoreWithId score : sortedScores){
                            // The result follows sortedScores order. A mid is looked up among the
                            // friends before it is compared with myProfile's, so if myProfile's
                            // mid is also in friendsList, the friend entry is used.
                            final RankProfileWithScore data = match_scores_and_friends.get(score.getMid());
                            if (data == null) { // data not found
                                if (score.getMid().equals(myProfile.getMid())){
                                    Log.d(TAG, "add my profile to ranking");
                                    retList.add(new RankProfileWithScore(myProfile, score.getCurScoreBest().doubleValue()));
                                } else {
                                    Log.d(TAG, "could not match score with a friend, listed mid: " + score.getMid());
                                    continue; // not to add that score
                                }
                            } else {
                                // The map holds one object per friend, so a mid listed twice in
                                // sortedScores adds that same object twice and both entries show
                                // the later score. For example, scores [(A, 90), (B, 70), (A, 50)]
                                // with friends A and B give [A, B, A], and both A entries hold 50.
                                data.setCurScoreBest(score.getCurScoreBest());
                                retList.add(data);
                            }
                        }
                        Log.d(TAG, "convertToRankingDataWithSortedScoresData finished. retList.size:" + retList.size());
                        return retList;
    }
}
