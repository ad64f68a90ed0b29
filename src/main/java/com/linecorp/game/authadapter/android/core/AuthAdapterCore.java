/*
 * Keeps a game client's login credentials encrypted in private shared preferences and uses them to
 * call a game server. verify sends the stored MID and access token, AES-encrypted under a key
 * derived from the app id, and records the game token that comes back. getMergeData bundles
 * several API calls into one merged request and parses each part back into typed results keyed by
 * request name. The volatile game token is written by the verify and merge listeners and read
 * whenever headers are built, so other merged calls only carry a token after a verify has
 * succeeded. Both network methods need setServer first and stored credentials, and each reports
 * results through its predicate as well as in the returned Optional.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResBase;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResGetRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResGetScore;
import com.linecorp.game.authadapter.android.domain.InnerResGetSortedScoresWithId;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerResPresentMetaData;
import com.linecorp.game.authadapter.android.domain.InnerScore;
import com.linecorp.game.authadapter.android.domain.InnerScoreWithId;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqMergeData;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.ResGetVerify;
import com.linecorp.game.authadapter.android.domain.ResMerge;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.authadapter.android.service.Server;
import com.linecorp.game.authadapter.android.util.HttpUtils;
import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Constructed only inside its package; the creator must call setServer before verify or
 * getMergeData, because both call methods on the server field directly.
 */
public final class AuthAdapterCore {

    @Nonnull
    private static final String TAG = AuthAdapterCore.class.getSimpleName();

    /**
     * Name of the private preferences file that holds the MID, accessToken, refreshToken and
     * expiresDate keys written and read below.
     */
    private static final String PREF_AUTH_ADAPTER_CORE = "AuthAdapter_Prefs";
    /**
     * Passed unchanged to every AES128.encrypt and decrypt call in this class, so stored values
     * and later reads use the same argument.
     */
    private static final int ENCRYPTION_SEED = 75007600;

    /**
     * Measured in hours: checkExpiresDate computes 72 * 60 * 60 * 1000 = 259,200,000 ms, which
     * still fits in an int after unboxing.
     */
    private static final Integer REFRESH_TIME_THRESHOLD = 72;


    /**
     * The application context rather than the caller's context is kept, and it is handed to every
     * AES128 call.
     */
    private final Context applicationContext;

    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;
    /**
     * Together with serverUrl, both timeouts are only passed on to the server in setServer.
     */
    private final int connectionTimeout;
    private final int asyncWaitTimeout;
    private final String serverUrl;

    /**
     * One Gson shared by all instances; HTML escaping is off, so characters such as <, > and & are
     * written literally into request JSON.
     */
    @Nonnull
    private static Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    /**
     * Shared absent payload for verify responses that carry no data, such as the not-logged-in
     * reply.
     */
    private static Optional<VerifyData> VERIFYDATA_ABSENT = Optional.absent();
    /**
     * Null until setServer; volatile so a server set on one thread is seen by callers on others.
     */
    @Nullable private volatile Server server;

    /**
     * Static, so every instance shares it and each constructor call reassigns it. Every credential
     * accessor checks it for null and falls back to a default.
     */
    @Nullable
    private static SharedPreferences prefs_loginAuth = null;

    /**
     * Empty until a verify response or a merged response containing verify supplies a token.
     * Volatile because network listeners write it and request builders read it.
     */
    private volatile String gameToken = "";
    /**
     * Assigned once in the constructor; makeHeaders copies it rather than changing it.
     */
    private Map<String, String> base_headers = ImmutableMap.of();

    /**
     * Opens the shared preferences before anything else so credential reads work immediately after
     * construction. The Integer timeouts are unboxed into int fields, so a null timeout throws
     * NullPointerException.
     */
    AuthAdapterCore(String serverUrl, Integer connectionTimeout, Integer asyncWaitTimeout,
                           Context context, String appId, String countryCode, String acceptLanguage) {
        super();
        prefs_loginAuth = context.getSharedPreferences(PREF_AUTH_ADAPTER_CORE, Context.MODE_PRIVATE);

        LGEnsure.logParams(
                TAG, "<constructor> AuthAdapterCore"
                , "serverUrl", serverUrl
                , "connectionTimeout", connectionTimeout
                , "asyncWaitTimeout", asyncWaitTimeout
                , "context", context
                , "appId", appId
                , "countryCode", countryCode
                , "acceptLanguage", acceptLanguage
                , "version", AuthAdapterConstants.getVersion()
        );

        // Guava's ImmutableMap.of rejects null values, so appId, countryCode and acceptLanguage
        // must be non-null or construction fails here.
        base_headers = ImmutableMap.of(
                "X-LGServer-AppId", appId,
                "X-LGServer-CountryCode", countryCode,
                "X-LGServer-AcceptLanguage", acceptLanguage,
                "Content-Type", "application/json");

        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;


        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * Pushes the URL and timeouts given to the constructor into the server first, then publishes
     * it, so no caller sees a server that is not yet configured.
     */
    void setServer(Server server) {
        server.setServerInfo(serverUrl, connectionTimeout, asyncWaitTimeout);
        this.server = server;
    }

    /**
     * Copies the base headers into a mutable map and adds the current game token. Content-Type is
     * put again with the same value it already has.
     */
    private Map<String, String> makeHeaders(String gameToken) {
        Map<String, String> headers = new HashMap<String, String>(base_headers); // make a copy of base_headers.
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("Content-Type", "application/json");

        return headers;
    }

    /**
     * Serializes the request with the shared Gson as the JSON entity, falling back to "" if toJson
     * returns null, and attaches headers carrying the given game token.
     */
    private HttpReqParams makeHttpReqParams(ReqBase reqBase, String gameToken) {
        HttpReqParams httpReqParams = new HttpReqParams();
        httpReqParams.setHeaders(makeHeaders(gameToken));
        httpReqParams.setEntity(LGEnsure.notNull(gson.toJson(reqBase), ""));

        Log.d(TAG, "Entity:" + httpReqParams.getEntity());

        return httpReqParams;
    }

    /**
     * Fills the common request fields in place and returns the same object; verify relies on the
     * side effect and ignores the result.
     */
    private ReqBase initReqBase(ReqBase reqBase, String txid) {
        reqBase.setTxid(txid);
        reqBase.setAppId(appId);
        reqBase.setCountryCode(countryCode);
        reqBase.setAcceptLanguage(acceptLanguage);
        return reqBase;
    }

    /**
     * Wraps a response predicate so a parsed verify result that has data updates gameToken, using
     * "" if the token is null, before the wrapped predicate runs. Absent data leaves the token as
     * it was. The wrapped predicate is called exactly once either way, and its result is returned.
     */
    private Predicate<ParsedResponse<VerifyData>> addSetGameToken(final Predicate<ParsedResponse<VerifyData>> in) {
        return new Predicate<ParsedResponse<VerifyData>>() {
            @Override
            public boolean apply(ParsedResponse<VerifyData> pr) {
                Optional<VerifyData> ovd = pr.data();
                if (!ovd.isPresent()) {
                    return in.apply(pr);
                }
                VerifyData vd = ovd.get();
                gameToken = LGEnsure.notNull(vd.getGameToken(), "");
                return in.apply(pr);
            }

            // Keeps Object identity equality, so two wrappers around the same predicate are never
            // equal.
            @Override
            public boolean equals(@Nullable Object o) {
                return super.equals(o);
            }
        };
    }


    /**
     * Gson type used by both verify listeners to parse the server body into ResGetVerify.
     */
    private static TypeToken<ResGetVerify> VERIFY_TYPE_TOKEN =
            new TypeToken<ResGetVerify>(){};

    /**
     * Sends the encrypted stored credentials to the server's login-verify endpoint. The reply is
     * parsed twice: once by the listener passed to doLoginVerify, which calls on_resp, and once
     * more here to build the returned value. Both passes set gameToken from the response data.
     */
    public Optional<ParsedResponse<VerifyData>> verify(Predicate<ParsedResponse<VerifyData>> on_resp) {
        LGEnsure.logParams(TAG, "verify", "appId", appId);

        // State 0 means no MID is stored or it could not be decrypted. The same error response is
        // given to the callback and returned, and no request is sent.
        if(getAuthorizationState() == 0) {
            Log.e(TAG, "You should do login first!");

            ParsedResponse<VerifyData> resp =
                    ParsedResponse.create(
                            AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, VERIFYDATA_ABSENT,
                            AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, "Invalid parameter.",
                            ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        }

        // One transaction id ties together the request body, the server call and both listeners,
        // so log lines from each can be matched.
        String txid = LGTxid.get();
        ReqVerifyData reqVerifyData = new ReqVerifyData();
        initReqBase(reqVerifyData, txid);
        // Carries the comma-joined MID and access token, AES-encrypted and hex-encoded by
        // getEncryptVerifyInfo.
        reqVerifyData.setReqStr(getEncryptVerifyInfo(appId));

        Optional<Response> resp = server.doLoginVerify(
                true,
                txid,
                makeHttpReqParams(reqVerifyData, gameToken),
                ServerCommunicator.makeListener(
                        TAG + ">verify",
                        AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA,
                        txid,
                        VERIFYDATA_ABSENT,
                        VERIFY_TYPE_TOKEN,
                        gson,
                        false,
                        addSetGameToken(on_resp)));

        // Second pass over whatever Response doLoginVerify returned. When none is returned, the
        // placeholder Response from a fresh RawAndParsed is parsed instead, and whatever that
        // listener produces lands in ref.
        AtomicReference<ParsedResponse<VerifyData>> ref = new AtomicReference<ParsedResponse<VerifyData>>();
        ServerCommunicator.makeListener(
                TAG + ">verify2",
                AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA,
                txid,
                VERIFYDATA_ABSENT,
                VERIFY_TYPE_TOKEN,
                gson,
                false,
                addSetGameToken(new LGSetRefOnApply<ParsedResponse<VerifyData>>(ref)))
                .recv(resp.or(new RawAndParsed().raw));
        return Optional.of(ref.get());
    }

    /**
     * Shared absent payload for merge replies that carry no parsed map.
     */
    private static Optional<Map<String, Object>> MERGE_DATA_ABSENT = Optional.absent();


    /**
     * Generic map type used to read the error body of an invalid-game-token reply; Gson turns
     * untyped JSON numbers into Double.
     */
    @Nonnull
    private static final Type merge_error_response_map_type = new TypeToken<Map<String, Object>>(){}.getType();

    /**
     * Runs several API calls in one merged request. inMap keys are request names such as getScore
     * or getProfile, or custom keys whose values are raw request maps. The result map is keyed by
     * request name and falls back to defaults for anything missing.
     */
    public Optional<ParsedResponse<Map<String, Object>>> getMergeData(
            String txid,
            final Map<String, Object> inMap,
            final Predicate<ParsedResponse<Map<String, Object>>> on_resp
    ){
        LGEnsure.logParams(TAG, "getMergeData", "txid", txid, "inMap", inMap);

        if(getAuthorizationState() == 0){
            Log.e(TAG, "You should do login first!");

            ParsedResponse<Map<String, Object>> resp =
                    ParsedResponse.create(
                            AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, MERGE_DATA_ABSENT,
                            AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, "Invalid logged state.",
                            ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        }

        // An empty map would produce an empty merge body, so it is rejected with an
        // invalid-parameter response before any request is built.
        if(inMap.isEmpty()){
            Log.e(TAG, "You should check your input parameter!");

            ParsedResponse<Map<String, Object>> resp =
                    ParsedResponse.create(
                            AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, MERGE_DATA_ABSENT,
                            AuthAdapterConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.",
                            ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        }
        // The server URL is only logged inside makeReqMergeData; the returned map is keyed by API
        // path, or by request key for custom queries.
        final Map<String, ReqMergeData> reqMergeData = makeReqMergeData(server.getUrl(), inMap);
        // Whether the batch contains verify decides two things: a request may go out without a
        // game token, and the listener takes the new token from the response headers.
        boolean includeVerify = reqMergeData.keySet().contains(AuthAdapterConstants.apiPath.get("verify"));
        HttpReqParams httpReqParams = this.makeHttpReqParams(txid, includeVerify, reqMergeData);

        LGEnsure.logParams(TAG, "getMergeData", "txid", txid, "includeVerify", includeVerify
                , "on_resp", on_resp);

        // Starts as the placeholder pair; the merge listener replaces it only when it has parsed a
        // successful reply, so the Response stored here identifies the reply already handled.
        final AtomicReference<RawAndParsed>
                holder_for_parsed_value_if_common = new AtomicReference<RawAndParsed>(new RawAndParsed());

        Optional<Response> resp = server.doMerge(true, txid, httpReqParams, makeMergeResultListener(holder_for_parsed_value_if_common, includeVerify, on_resp));
        // When the server call returns the very Response the first listener parsed, that parse is
        // returned as is instead of parsing the body a second time.
        if (resp.isPresent() && resp.get().equals(holder_for_parsed_value_if_common.get().raw)) {
            Log.i(TAG, "[0]returns parsed value.");
            return LGEnsure.optional(holder_for_parsed_value_if_common.get().parsed);
        }

        // Otherwise the returned Response, or the placeholder when none came back, is run through
        // a second listener whose callback only stores into ref. The caller's on_resp is not
        // called a second time on this path.
        Log.i(TAG, "[1]ref is called!!!! create ref.");
        AtomicReference<ParsedResponse<Map<String, Object>>> ref = new AtomicReference<ParsedResponse<Map<String, Object>>>();
        Log.i(TAG, "[2]makes listener for return value. ref:" + ref);
        final LGSetRefOnApply<ParsedResponse<Map<String, Object>>> on_resp_ref =
                new LGSetRefOnApply<ParsedResponse<Map<String, Object>>>(ref);
        Log.i(TAG, "[3]response data is empty. on_check_resp:" + on_resp_ref);

        ResultListener resultListener = makeMergeResultListener(holder_for_parsed_value_if_common, includeVerify, on_resp_ref);

        Log.i(TAG, "[4]make new resultlistener for parsing cached data.");

        boolean isCache;
        if (resp.isPresent()) {
            Log.i(TAG, "[4-1]resp is exist. it may from cache.");
            // isCache is only logged; the returned value comes from ref either way.
            isCache = resultListener.recv(resp.get());
        } else {
            Log.i(TAG, "[4-2]resp is not exist. put the dummy raw.");
            isCache = resultListener.recv(holder_for_parsed_value_if_common.get().raw);
        }

        Log.i(TAG, "[5]ref is called!!!! isCache:" + isCache + ", ref:" + (ref.get() != null ? "has data." : "didn't have data."));

        return LGEnsure.optional(ref.get());
    }

    /**
     * Builds the listener that turns one merged HTTP reply into a parsed map. Every false return
     * first reports an error response, directly through on_resp or through
     * ServerCommunicator.httpNotOk. True is returned only after holder has been set and on_resp
     * called with the parsed result.
     */
    private ResultListener makeMergeResultListener(final AtomicReference<RawAndParsed> holder, final boolean includeVerify, final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {
        return new ResultListener() {
            @Override
            public boolean recv(Response data) {
                String txid = data.txid();
                Long code = data.code();

                HttpResData resp = data.httpResData();

                LGEnsure.logParams(TAG, "makeMergeResultListener>recv", "txid", txid, "Code", code, "on_resp", on_resp);

                if(AuthAdapterConstants.HTTP_OK != code) {

                    // check the token expiration by status code
                    if (AuthAdapterConstants.HTTP_FAIL_INVALID_GAME_TOKEN == code && !TextUtils.isEmpty(resp.body())) {

                        Map<String, Object> orgParsed =
                                gson.fromJson(resp.body(), merge_error_response_map_type);

                        // Gson reads the untyped statusCode as a Double, so it is cast and then
                        // narrowed to long; for example 401.0 becomes 401.
                        Long statusCode = ((Double) orgParsed.get("statusCode")).longValue();
                        String statusMessage = (String) orgParsed.get("statusMessage");

                        Map<String, Object> dstParsed = new HashMap<String, Object>();

                        InnerResError innerResError = InnerResError.create(
                                AuthAdapterConstants.ERROR_EXPIRED_ACCESS_TOKEN,
                                AuthAdapterConstants.ERROR_MSG_EXPIRED_ACCESS_TOKEN);

                        dstParsed.put("error", innerResError);



                        on_resp.apply(ParsedResponse.create(
                                code, LGEnsure.optional(dstParsed), statusCode, statusMessage, ParsedResponse.NO_EXCEPTION));

                    } else {

                        Log.d(TAG, ">>>> error.");
                        // All other non-OK codes, and an invalid-token reply with an empty body,
                        // are reported by the shared HTTP error handler with absent data.
                        ServerCommunicator.httpNotOk(code, txid, MERGE_DATA_ABSENT, on_resp, data);
                    }
                    return false;
                }

                // Body and headers are checked in this order, and each missing piece gets its own
                // message. This happens before any token handling, because the headers are needed
                // for the token.
                if(resp == null) {
                    Log.e(TAG, "HTTP_OK, but received httpResData null.");

                    on_resp.apply(ParsedResponse.create(
                            code, MERGE_DATA_ABSENT,
                            AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data.",
                            ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                String resp_body = resp.body();
                if (resp_body == null) {
                    Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is null.");

                    on_resp.apply(ParsedResponse.create(
                            code, MERGE_DATA_ABSENT,
                            AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data body.",
                            ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                Map<String, List<String>> resp_headers = resp.headers();
                if (resp_headers == null) {
                    Log.e(TAG, "HTTP_OK, but received httpResData.getResHeaders is null.");

                    on_resp.apply(ParsedResponse.create(
                            code, MERGE_DATA_ABSENT,
                            AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data headers.",
                            ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                if (includeVerify) {
                    // The new game token is read from the first value of the gameToken response
                    // header. Without it the whole batch is reported as empty and nothing is
                    // parsed.
                    List<String> resGameToken = resp_headers.get("gameToken");
                    if (resGameToken == null || resGameToken.isEmpty()) {

                        Log.d(TAG, "getMergeData>recv (empty!!!)resGameToken:" + resGameToken);

                        on_resp.apply(ParsedResponse.create(
                                code, MERGE_DATA_ABSENT,
                                AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty gameToken.",
                                ParsedResponse.NO_EXCEPTION));
                        return false;
                    }
                    gameToken = LGEnsure.assertNotNull(resGameToken.get(0));
                }

                Log.d(TAG, "getMergeData>recv includeVerify:" + includeVerify);

                // parseMergeData always returns a mutable HashMap, so the txid entry can be added
                // to the parsed results.
                Map<String, Object> parsed = parseMergeData(resp_body);
                parsed.put("txid", data.txid());
                Log.i(TAG, "getMergeData> parse end");

                // Status 0 with an empty message marks the merged reply as a success at this
                // level; per-call failures show only in the defaults chosen by parseMergeData.
                RawAndParsed rap = new RawAndParsed(data,
                        ParsedResponse.create(code,
                                LGEnsure.optional(parsed), 0L, "", ParsedResponse.NO_EXCEPTION)
                );
                Log.i(TAG, "getMergeData> holder set begin");
                // The holder must be set before on_resp runs and before recv returns, because
                // getMergeData compares the Response returned by doMerge with holder.raw to skip
                // re-parsing.
                holder.set(rap);
                Log.i(TAG, "getMergeData> holder set end. apply begin.");

                on_resp.apply(rap.parsed);
                Log.i(TAG, "getMergeData> apply end. ");

                return true;
            }
        };
    }

    @Nonnull
    private static final JsonObject empty_json_object = gson.fromJson("", JsonObject.class);

    /**
     * Converts any object to a JSON tree. Gson's getAsJsonObject throws IllegalStateException when
     * the value does not serialize to a JSON object, such as a plain String.
     */
    private JsonObject toJsonObject(Object in) {
        return LGEnsure.notNull(gson.toJsonTree(in).getAsJsonObject(), empty_json_object);
    }

    @Nonnull
    private static final Type mapStringStringType = new TypeToken<Map<String, String>>() {
    }.getType();

    private static final Map<String, String> emptyStringMap = ImmutableMap.of();

    /**
     * Converts an object into a string map by going through a JSON tree. Gson reads a JSON number
     * into a String field as text, so a numeric field holding 20 becomes "20".
     */
    private Map<String, String> toMapStringString(Object in) {
        Map<String, String> res = gson.fromJson(gson.toJsonTree(in), mapStringStringType);
        return LGEnsure.notNull(res, emptyStringMap);
    }

    /**
     * Reads and decrypts the stored access token on each call. getAccessToken returns "" rather
     * than null on failure, which keeps ImmutableMap.of from throwing.
     */
    private Map<String, String> access_token_headers() {
        return ImmutableMap.of("X-Line-ChannelToken", getAccessToken());
    }

    private static final Map<String, String> default_post_headers = ImmutableMap.of("Content-Type", "application/json");
    /**
     * Request keys in this set are sent as POST with their value serialized as the JSON body;
     * every other known key is sent as GET.
     */
    private static final Set<String> post_reqs = new HashSet<String>(
            Arrays.asList(
                    "verify",
                    "getScore",
                    "getScores",
                    "getPrevScores",
                    "getRankingMeta"
            ));

    /**
     * Header set for the present-related GET calls, built from the request's own fields. Each
     * field must be non-null or ImmutableMap.of throws.
     */
    private Map<String, String> make_get_headers(ReqBase req) {
        return ImmutableMap.of(
                "X-LGServer-AcceptLanguage", req.getAcceptLanguage(),
                "X-LGServer-AppId", req.getAppId(),
                "X-LGServer-CountryCode", req.getCountryCode(),
                "X-LGServer-RequestID", req.getTxid()
        );
    }

    /**
     * Turns caller request values into merge entries keyed by API path. A null value produces no
     * entry. A known key whose value has the wrong type is dropped without an error, so that call
     * gets only its default result.
     */
    private Map<String, ReqMergeData> makeReqMergeData(String serverUrl, Map<String, Object> inMap) {
        LGEnsure.logParams(TAG, "makeReqMergeData", "serverUrl", serverUrl, "inMap", inMap);

        final String inQueryStartChar = "?";
        final Map<String, ReqMergeData> output = new HashMap<String, ReqMergeData>();

        for (Map.Entry<String, Object> kv : inMap.entrySet()) {
            String request_key = kv.getKey();
            Object request_value = kv.getValue();

            // Falls back to a "no path for key" string that is only logged and used as a map key;
            // custom queries are stored under their own request key instead.
            String apiPath =
                    LGEnsure.notNull(AuthAdapterConstants.apiPath.get(request_key), "no path for " + request_key);

            Log.d(TAG, "reqKey :" + request_key + ", apiPath:" + apiPath);

            if (request_value == null) {

                Log.d(TAG, "reqKey :" + request_key + ", value empty.");

                continue;
            }
            final ReqMergeData request_data = new ReqMergeData();


            if (post_reqs.contains(request_key)) {
                request_data.setMethod("POST");
                request_data.setBody(toJsonObject(request_value));
                request_data.setHeaders(toJsonObject(default_post_headers));

                output.put(apiPath, request_data);

            } else if ("getProfile".equals(request_key)) {

                // Only a String value is accepted. The header always carries the stored access
                // token, so a different or empty token passed in is only logged, never sent.
                if (request_value instanceof String) {
                    request_data.setMethod("GET");

                    String inputAccessToken = LGEnsure.notNull((String)request_value, "");
                    if (inputAccessToken.length() == 0) {

                        Log.d(TAG, "merge getProfile inputAccessToken is empty!");

                    } else if (inputAccessToken.equals(getAccessToken())) {

                        Log.d(TAG, "merge getProfile inputAccessToken is same with the saved token.");

                    }
                    request_data.setHeaders(toJsonObject(access_token_headers()));

                    output.put(apiPath, request_data);
                }
            } else if ("getFriends".equals(request_key)) {

                if (request_value instanceof ReqGetFriends) {
                    request_data.setMethod("GET");
                    // The query string is "?" followed by the request object's fields, flattened
                    // by toMapStringString and joined by HttpUtils.makeParamString.
                    request_data.setQueries(inQueryStartChar +
                            HttpUtils.makeParamString(toMapStringString(request_value)));
                    request_data.setHeaders(toJsonObject(access_token_headers()));

                    output.put(apiPath, request_data);
                }

            } else if ("getChannelFriends".equals(request_key)) {

                if (request_value instanceof ReqGetFriends) {
                    request_data.setMethod("GET");
                    request_data.setQueries(inQueryStartChar + HttpUtils.makeParamString(toMapStringString(request_value)));
                    request_data.setHeaders(toJsonObject(access_token_headers()));

                    output.put(apiPath, request_data);
                }
            } else if ("getPresentMeta".equals(request_key)) {

                // The content id is appended to the path, so each present-meta request has a
                // distinct key. An empty or null id becomes "@all"; for example id "abc" gives the
                // getPresentMeta path followed by abc.
                if (request_value instanceof ReqPresentMeta) {
                    request_data.setMethod("GET");
                    ReqPresentMeta reqPresentMeta = (ReqPresentMeta) request_value;

                    String content_id;
                    if (null != reqPresentMeta.getContentId() && reqPresentMeta.getContentId().length() > 0) {
                        content_id = reqPresentMeta.getContentId();
                    } else {
                        content_id = "@all";
                    }

                    request_data.setHeaders(toJsonObject(make_get_headers(reqPresentMeta)));
                    request_data.setQueries("");

                    output.put(
                            apiPath + content_id,
                            request_data);
                }
            } else if ("getPendingCount".equals(request_key)) {
                // Any ReqBase is accepted, because only its common fields are needed to build the
                // headers.
                if (request_value instanceof ReqBase) {
                    request_data.setMethod("GET");
                    request_data.setHeaders(toJsonObject(make_get_headers((ReqBase) request_value)));

                    output.put(apiPath, request_data);
                }
            } else {
                // cast raw Map and use, as it is.
                // custom queries carry METHOD, BODY, HEADERS and QUERIES fields.
                Log.i(TAG, "custom query put into merge with request key: " + request_key);
                // Any other key must map to a raw Map holding String METHOD and QUERIES and object
                // BODY and HEADERS. A non-Map value throws ClassCastException, and each field
                // passes through assertNotNull.
                @SuppressWarnings("unchecked")
                Map<String, Object> raw = (Map<String, Object>) request_value;
                request_data.setMethod(LGEnsure.assertNotNull((String) raw.get("METHOD")));
                request_data.setBody(
                        LGEnsure.assertNotNull(
                                toJsonObject(LGEnsure.assertNotNull(raw.get("BODY")))));
                request_data.setHeaders(
                        LGEnsure.assertNotNull(
                                toJsonObject(LGEnsure.assertNotNull(raw.get("HEADERS")))));
                request_data.setQueries(LGEnsure.assertNotNull((String) raw.get("QUERIES")));
                output.put(request_key, request_data);
            }
        }

    return output;
}

    /**
     * Builds the merge request: a JSON body mapping each API path to its ReqMergeData, plus the
     * game-token header. With no verify in the batch and no token yet, headers and entity are both
     * left unset and the request is only logged.
     */
    private HttpReqParams makeHttpReqParams(String txid, boolean include_verify, Map<String, ReqMergeData> reqMergeData) {
        Log.d(TAG, "is called. inMap:" + reqMergeData);
        HttpReqParams httpReqParams = new HttpReqParams();

        if (include_verify == false && (gameToken == null || gameToken.length() == 0)) {

            Log.e(TAG, " GameToken is null. You should do verifing at once.");
        } else {
            httpReqParams.setHeaders(
                    ImmutableMap.of("X-LGApp-GameToken", gameToken,
                            "Content-Type", "application/json")
            );

            String strJsonBody = LGEnsure.assertNotNull(gson.toJson(reqMergeData));

            Log.d(TAG, "strJsonBody:" + strJsonBody);

            httpReqParams.setEntity(strJsonBody);
        }
        return httpReqParams;
    }

    // maps a merge response path back to its request key.
    @Nullable
    private String generateKey(String merge_resp_key) {
        // Maps a response key back to a request name through the inverse of the apiPath map.
        // Present-meta keys carry an appended content id, so the first 22 characters are compared
        // with the present-meta path. The pending-count path is matched whole. Anything else gives
        // null, and parseMergeData skips it.
        String key = AuthAdapterConstants.apiPath.inverse().get(merge_resp_key);
        if (key == null) {
            if (merge_resp_key.length() >= 8 && ("/Present".equals(merge_resp_key.substring(0, 8)))) {
                if (merge_resp_key.length() >= 22 && (AuthAdapterConstants.apiPath.get("getPresentMeta").equals(merge_resp_key.substring(0, 22)))) {
                    return "getPresentMeta";
                } else if (AuthAdapterConstants.apiPath.get("getPendingCount").equals(merge_resp_key)) {
                    return "getPendingCount";
                }
            }
            return null;
        }
        return key;
    }

    /**
     * Class-based overload; it wraps the class in a TypeToken and delegates.
     */
    @Nullable
    private final <U, V extends InnerResBase & HasData<U>>
    U parseExtract(ResMerge resMerge, Class<V> klass, U fallback) {
        return parseExtract(resMerge, TypeToken.get(klass), fallback);
    }

    /**
     * Returns the inner data only when the part's HTTP code is OK and the inner status code rounds
     * to 0; for example 0.0 yields the data and 1.0 yields the fallback. The result can be null
     * when a successful reply has null data.
     */
    @Nullable
    private final <U, V extends InnerResBase & HasData<U>>
    U parseExtract(ResMerge resp, TypeToken<V> tt, U fallback) {
        if (resp.getCode() == AuthAdapterConstants.HTTP_OK) {
            V innerRes = gson.fromJson(resp.getData(), tt.getType());
            if (innerRes != null && Math.round(innerRes.getStatusCode()) == 0L) {
                fallback = innerRes.getData();
            }
        }
        return fallback;
    }

    @Nonnull
    private static final Type merge_resp_body_type_token =
            new TypeToken<Map<String, JsonObject>>(){}.getType();

    /**
     * Starts from the defaults, so every known key appears even when the server omits it or the
     * call failed. Each recognised part is then overwritten with its parsed value. For example, a
     * batch holding only getScore still returns an empty profile and empty friends lists. The
     * error entry is always reset to code 0 at the end.
     */
    private Map<String, Object> parseMergeData(String inJsonStr) {

        final Map<String, Object> parsed_map = new HashMap<String, Object>(_empty_parsed_map);
        final Map<String, JsonObject> body = gson.fromJson(inJsonStr, merge_resp_body_type_token);
        String key = null;
        ResMerge inner_resp = null;
        for (Map.Entry<String, JsonObject> kv : body.entrySet()) {
            String merge_resp_key = kv.getKey();
            if (merge_resp_key == null) {

                Log.d(TAG, "skipped a null key while parsing merge data");

                continue;
            }

            JsonObject value = kv.getValue();
            inner_resp = gson.fromJson(value, ResMerge.class);
            // Response keys that map to no request name are skipped, leaving that name's default
            // value in place.
            key = generateKey(merge_resp_key);
            if (key == null || key.length() == 0) {

                Log.d(TAG, "skipping entry with empty key.");

                continue;
            }

            int code = inner_resp.getCode();
            // A failed part is only logged; each branch below picks its own fallback, so one
            // failed call does not fail the batch.
            if (inner_resp.getCode() != AuthAdapterConstants.HTTP_OK) {
                Log.d(TAG, "bad return code (" + code + ") for key: " + key);
            }

            if("getScore".equals(key)) {
                parsed_map.put(key,
                        parseExtract(inner_resp,
                                InnerResGetScore.class,
                                ImmutableList.<InnerScore>of()));
            } else if("getScores".equals(key)) {
                parsed_map.put(key,
                        parseExtract(inner_resp,
                                InnerResGetSortedScoresWithId.class,
                                ImmutableList.<InnerScoreWithId>of()));
            } else if("getPrevScores".equals(key)) {
                parsed_map.put(key,
                        parseExtract(inner_resp,
                                InnerResGetSortedScoresWithId.class,
                                ImmutableList.<InnerScoreWithId>of()));
            } else if("getRankingMeta".equals(key)) {
                parsed_map.put(key, parseExtract(inner_resp,
                                InnerResGetRankingMetaInfo.class,
                                ImmutableList.<InnerRankingMetaInfo>of()));
            } else if ("getProfile".equals(key)) {
                // Profile and friends parts are parsed whole on HTTP OK without checking an inner
                // status code, unlike the list results read through parseExtract.
                parsed_map.put(key, inner_resp.getCode() == AuthAdapterConstants.HTTP_OK ?
                        gson.fromJson(inner_resp.getData(), InnerProfile.type) :
                        InnerProfile.create("", "", "", ""));

            } else if ("getFriends".equals(key)) {

                parsed_map.put(key, inner_resp.getCode() == AuthAdapterConstants.HTTP_OK?
                        gson.fromJson(inner_resp.getData(), InnerFriendsList.type):
                        InnerFriendsList.createEmpty());

            } else if ("getChannelFriends".equals(key)) {

                parsed_map.put(key, inner_resp.getCode() == AuthAdapterConstants.HTTP_OK?
                        gson.fromJson(inner_resp.getData(), InnerFriendsList.type):
                        InnerFriendsList.createEmpty());

            } else if ("getPresentMeta".equals(key)) {

                // Present metadata is first parsed with sourceData and text left as raw JSON, then
                // parsePresentMeta turns both into string maps.
                List<InnerPresentMeta<JsonElement>> raw;

                if (inner_resp.getCode() == AuthAdapterConstants.HTTP_OK) {
                    TypeToken<InnerResPresentMetaData<JsonElement>> presentMetaType = new TypeToken<InnerResPresentMetaData<JsonElement>>() {};
                    raw = parseExtract(inner_resp, presentMetaType, ImmutableList.<InnerPresentMeta<JsonElement>>of());
                } else {
                    raw = ImmutableList.of();
                }

                List<InnerPresentMeta<Map<String, String>>> v = parsePresentMeta(raw);
                parsed_map.put(key, v);
            } else if ("getPendingCount".equals(key)) {

                // On HTTP OK the inner status decides. A non-zero status keeps the server's txid
                // and message but sets user and admin counts to 0.0; status 0 parses the full
                // pending-count object. A non-OK part gets an empty InnerResPendingCount.
                if (inner_resp.getCode() == AuthAdapterConstants.HTTP_OK) {
                    JsonObject rsp = inner_resp.getData();

                    final float statusCode = rsp.get("statusCode").getAsFloat();
                    final String txid = rsp.get("txid").getAsString();
                    final String statusMessage = rsp.get("statusMessage").getAsString();

                    if (statusCode != 0) {
                        InnerResPendingCount resPendingCount = new InnerResPendingCount();
                        resPendingCount.setTxid(txid);
                        resPendingCount.setStatusCode((double) statusCode);
                        resPendingCount.setStatusMessage(statusMessage);
                        InnerPendingCount innerPendingCount = new InnerPendingCount();
                        innerPendingCount.setUser(0.0);
                        innerPendingCount.setAdmin(0.0);
                        resPendingCount.setData(innerPendingCount);
                        parsed_map.put(key, resPendingCount);
                    } else {
                        parsed_map.put(key, gson.fromJson(inner_resp.getData(), InnerResPendingCount.class));
                    }
                } else {
                    parsed_map.put(key, new InnerResPendingCount());
                }

            } else {
                // Unknown keys keep the raw response data.
                Log.d(TAG, "unhandled case. key:" + key + ", value:" + inner_resp.getData());

                // Known request names without a branch here, such as verify, keep the part's raw
                // JSON data.
                parsed_map.put(key, inner_resp.getData());
            }
        }

        // Overwrites any error entry so a parsed batch always reports error code 0 with an empty
        // message.
        parsed_map.put("error", InnerResError.create(0,
                ""));

        return parsed_map;
    }

    /**
     * Default value for every known request name plus the error entry. It is built from two
     * five-pair maps whose keys do not overlap, which the builder requires, and parseMergeData
     * copies it into each result.
     */
    @Nonnull
    static final Map<String, Object> _empty_parsed_map =
            ImmutableMap.<String, Object>builder().putAll(

                                        ImmutableMap.<String, Object>of(
                    "getScore", ImmutableList.<InnerScore>of(),
                    "getScores", ImmutableList.<InnerScoreWithId>of(),
                    "getPrevScores", ImmutableList.<InnerScoreWithId>of(),
                    "getRankingMeta", ImmutableList.<InnerRankingMetaInfo>of(),
                                        "getProfile", InnerProfile.create("", "", "", ""))
            ).putAll(
                                        ImmutableMap.<String, Object>of(
                    "getFriends", InnerFriendsList.createEmpty(),
                    "getChannelFriends", InnerFriendsList.createEmpty(),
                    "getPresentMeta", ImmutableList.<InnerPresentMeta<String>>of(),
                    "getPendingCount", new InnerResPendingCount(),
                    "error", InnerResError.create(0, "")))
            .build();

    /**
     * Copies each present-meta entry and converts its raw JSON sourceData and text into string
     * maps. A null value, an empty string or the JSON text "" (two quote characters) becomes an
     * empty map; for example {"a":"1"} becomes a map from a to 1.
     */
    private List<InnerPresentMeta<Map<String, String>>> parsePresentMeta(List<InnerPresentMeta<JsonElement>> from) {
        List<InnerPresentMeta<Map<String, String>>> to = new ArrayList<>(from.size());
        for (InnerPresentMeta<JsonElement> meta : from) {
            InnerPresentMeta<Map<String, String>> newmeta = new InnerPresentMeta<>();
            newmeta.setContentId(meta.getContentId());
            newmeta.setDuplicateMinimumIntervalMinutes(meta.getDuplicateMinimumIntervalMinutes());
            newmeta.setSourceType(meta.getSourceType());
            newmeta.setValid(meta.getValid());

            Log.d(TAG, "from.sourceData:" + meta.getSourceData());

            String sourceDataStr = "";
            if (meta.getSourceData() != null) {
                sourceDataStr = String.valueOf(meta.getSourceData());
            }
            Log.d(TAG, "sourceDataStr:" + sourceDataStr + ", length:" + sourceDataStr.length());

            if (!TextUtils.isEmpty(sourceDataStr) && !("\"\"".equals(sourceDataStr))) {
                newmeta.setSourceData(parseBodyStr(sourceDataStr));
            } else {
                newmeta.setSourceData(new HashMap<String, String>());
            }

            Log.d(TAG, "from.text:" + meta.getText());

            String textStr = "";
            if (meta.getText() != null) {
                textStr = String.valueOf(meta.getText());
            }
            Log.d(TAG, "textStr:" + textStr + ", length:" + textStr.length());

            if (!TextUtils.isEmpty(textStr) && !("\"\"".equals(textStr))) {
                newmeta.setText(parseBodyStr(textStr));
            } else {
                newmeta.setText(new HashMap<String, String>());
            }

            to.add(newmeta);
        }
        return to;
    }

    /**
     * Parses a JSON object and stores each value as text through getAsString, so the number 5
     * becomes "5". Input that is not a JSON object fails the cast, and nested objects cannot be
     * read as strings.
     */
    public static HashMap<String, String> parseBodyStr(String json) {

        JsonParser parser = new JsonParser();
        JsonObject object = (JsonObject) parser.parse(json);

        Set<Map.Entry<String, JsonElement>> set = object.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();

        HashMap<String, String> map = new HashMap<String, String>();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> entry = iterator.next();

            String key = entry.getKey();
            JsonElement value = entry.getValue();

            map.put(key, value.getAsString());
        }
        return map;
    }

    /**
     * Stores a login only when all three strings are non-empty and the date is non-null; otherwise
     * nothing is written and false is returned. Each string is encrypted before storing. If
     * encryption throws, commit still writes any values already put and false is returned.
     */
    public boolean setAuthInfo(
            String mid,
            String accessToken,
            String refreshToken,
            Date expiresDate) {
        boolean retValue = false;

        LGEnsure.logParams(TAG, "setAuthInfo", "mid", mid, "expiresDate"
            , expiresDate );

        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return retValue;
        }

        if(mid.length() > 0 && accessToken.length() > 0 && refreshToken.length() > 0 && null != expiresDate) {

            SharedPreferences.Editor editor = prefs_loginAuth.edit();

            try {
                String encMID = AES128.encrypt(this.applicationContext, ENCRYPTION_SEED, mid);
                String encAccessToken = AES128.encrypt(this.applicationContext, ENCRYPTION_SEED, accessToken);
                String encRefreshToken = AES128.encrypt(this.applicationContext, ENCRYPTION_SEED, refreshToken);

                Log.d(TAG, encMID + ", " + encAccessToken + ", " + encRefreshToken);

                editor.putString("MID", encMID);
                editor.putString("accessToken", encAccessToken);
                editor.putString("refreshToken", encRefreshToken);
            }catch (Exception e) {
                Log.e(TAG, "Could not store auth info. e:" + e.toString());
                editor.commit();
                return retValue;
            }

            // The expiry is stored as epoch milliseconds, after the encrypted strings. commit
            // writes synchronously, so the new values are on disk when true is returned.
            editor.putLong("expiresDate", expiresDate.getTime());
            editor.commit();
            retValue = true;
        }

        return  retValue;
    }

    /**
     * Same storage as the four-argument overload, but nothing in the AuthInfo is checked for
     * emptiness; getExpiresDate is already in epoch milliseconds.
     */
    public boolean setAuthInfo(AuthInfo input) {
        boolean retValue = false;

        LGEnsure.logParams(TAG, "setAuthInfo", "input", input);

        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return retValue;
        }

        SharedPreferences.Editor editor = prefs_loginAuth.edit();

        try {
            String encMID = AES128.encrypt(this.applicationContext, ENCRYPTION_SEED, input.getMid());
            String encAccessToken = AES128.encrypt(this.applicationContext, ENCRYPTION_SEED, input.getAccessToken());
            String encRefreshToken = AES128.encrypt(this.applicationContext, ENCRYPTION_SEED, input.getRefreshToken());

            Log.d(TAG, encMID + ", " + encAccessToken + ", " + encRefreshToken);

            editor.putString("MID", encMID);
            editor.putString("accessToken", encAccessToken);
            editor.putString("refreshToken", encRefreshToken);
        } catch (Exception e) {
            Log.e(TAG, "Could not store auth info. e:" + e.toString());
            editor.commit();
            return retValue;
        }

        editor.putLong("expiresDate", input.getExpiresDate());
        editor.commit();
        retValue = true;
        return retValue;
    }

    // 0: not logged in, 1: LINE, 2: guest (MID starting with "t").
    public int getAuthorizationState() {
        int nRet = 0;

        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return nRet;
        }

        // An empty stored MID, written by resetStoredAuthInfo or never set, and a MID that fails
        // to decrypt both give state 0.
        String encMID = prefs_loginAuth.getString("MID", "");
        if(encMID.length() > 0) {
            String s;
            try {
                s = AES128.decrypt(this.applicationContext, ENCRYPTION_SEED, encMID);
            } catch (Exception e) {
                e.printStackTrace();
                return nRet;
            }

            if (s.startsWith("t")) {
                nRet = 2;
            } else {
                nRet = 1;
            }
        } else {
            nRet = 0;
        }

        return nRet;
    }

    /**
     * The default label shares case 0, so any unexpected state value is reported as NONE.
     */
    public String getStrAuthorizationState() {
        String s;
        int nAuthorizationState = getAuthorizationState();
        switch(nAuthorizationState) {
            default:
            case 0:
                s = "NONE";
                break;
            case 1:
                s = "LINE";
                break;
            case 2:
                s = "GUEST";
                break;
        }

        return s;
    }

    /**
     * Returns "" when preferences are missing, no token is stored, or decryption throws, so
     * callers such as access_token_headers get a non-null value in those cases.
     */
    public String getAccessToken(){

        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return "";
        }

        String encAccessToken = prefs_loginAuth.getString("accessToken", "");
        String s = "";
        try{
            if(encAccessToken.length() > 0) {
                s = AES128.decrypt(this.applicationContext, ENCRYPTION_SEED, encAccessToken);
            }
        }catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:" + e.toString());
        }

        return s;
    }

    /**
     * Same fallbacks as getAccessToken, applied to the stored MID.
     */
    public String getMID() {

        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return "";
        }

        String encMID = prefs_loginAuth.getString("MID", "");
        String s = "";
        try{
            if(encMID.length() > 0) {
                s = AES128.decrypt(this.applicationContext, ENCRYPTION_SEED, encMID);
            }
        }catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:" + e.toString());
        }

        return s;
    }

    /**
     * Same fallbacks as getAccessToken, applied to the stored refresh token.
     */
    public String getRefreshToken() {

        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return "";
        }

        String encRefreshToken = prefs_loginAuth.getString("refreshToken", "");

        String s = "";

        try{
            if(encRefreshToken.length() > 0) {
                s = AES128.decrypt(this.applicationContext, ENCRYPTION_SEED, encRefreshToken);
            }
        }catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:" + e.toString());
        }

        return s;
    }

    /**
     * 0 when preferences are missing, nothing was stored, or after resetStoredAuthInfo.
     */
    public long getExpiresDate() {
        long lRet = 0;

        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else {
            lRet = prefs_loginAuth.getLong("expiresDate", 0);
        }

        return lRet;
    }

    /**
     * Writes empty values instead of removing keys; every reader treats an empty string as absent,
     * so authorization state drops to 0.
     */
    public void resetStoredAuthInfo(){

        LGEnsure.logParams(TAG, "resetStoredAuthInfo");
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else {
            SharedPreferences.Editor editor = prefs_loginAuth.edit();

            editor.putString("MID","");
            editor.putString("accessToken", "");
            editor.putString("refreshToken", "");
            editor.putLong("expiresDate", 0);

            editor.commit();

            Log.d(TAG, "is finished.");
        }
    }


    /**
     * True when the stored expiry is at most 72 hours away, including expiries already past and an
     * unset expiry of 0. For example, an expiry 48 h ahead gives 172,800,000 ≤ 259,200,000, so
     * true; 100 h ahead gives false.
     */
    public boolean checkExpiresDate(){
        Log.d(TAG, "is called");
        Boolean retBoolean = false;

        Date dateNow = new Date(System.currentTimeMillis());
        Date dateExpiresDate = new Date(getExpiresDate());

        Log.d(TAG, "Current date:" + dateNow.toString() + ", expires date:" + dateExpiresDate.toString());

        Long ldiff = dateExpiresDate.getTime() - dateNow.getTime();

        if(ldiff <= (REFRESH_TIME_THRESHOLD * 60 * 60 * 1000)){
            Log.d(TAG, "Need to refresh!!! now:" + dateNow.getTime() + ", expires:" + dateExpiresDate.getTime() + ", ldiff:" + ldiff);
            retBoolean = true;
        }

        Log.d(TAG,"return value is :" + retBoolean);
        Log.d(TAG, "is finished");

        return retBoolean;
    }


    /**
     * Builds the verify payload by AES-encrypting "MID,accessToken" under a key derived from the
     * app id and hex-encoding the result. It returns "" when preferences are missing or decryption
     * or key generation throws, and null when the cipher step fails.
     */
    @Nullable
    public String getEncryptVerifyInfo(String appId) {

        Log.d(TAG, "is called. appId:" + appId);

        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return "";
        }

        String encMID;
        String encAccessToken;
        String decMID;
        String decAccessToken;

        try {
            encMID = prefs_loginAuth.getString("MID", "");
            encAccessToken = prefs_loginAuth.getString("accessToken", "");
            decMID = "";
            decAccessToken = "";

            // decryption
            if (encMID.length() > 0) {
                decMID = AES128.decrypt(this.applicationContext, ENCRYPTION_SEED, encMID);
            }
            if (encAccessToken.length() > 0) {
                decAccessToken = AES128.decrypt(this.applicationContext, ENCRYPTION_SEED, encAccessToken);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:" + e.toString());
            return "";
        }

        // Plaintext is the decrypted MID and access token joined by a comma; if neither is stored
        // it is just ",".
        String encryptInfo = decMID + "," + decAccessToken;

        String key;
        try {
            key = AES128.generate16ByteKey(appId);
        } catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:" + e.toString());
            return "";
        }
        byte[] encrypted = null;

        try {
            // The key string's UTF-8 bytes become the AES key; a byte length AES does not accept
            // surfaces as InvalidKeyException from init and is caught below.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES");

            if(cipher != null){
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                encrypted = cipher.doFinal(encryptInfo.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
            Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
            Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
        } catch (NoSuchPaddingException e){
            e.printStackTrace();
            Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
        } catch (IllegalBlockSizeException e){
            e.printStackTrace();
            Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
        } catch (BadPaddingException e){
            e.printStackTrace();
            Log.e(TAG, "BadPaddingException. e:" + e.toString());
        } catch (InvalidKeyException e){
            e.printStackTrace();
            Log.e(TAG, "InvalidKeyException. e:" + e.toString());
        }

        return encrypted != null ? byteArrayToHex(encrypted) : null;
    }

    @Deprecated
    private String generate16byteKey(String key) {
        if (key.length() >= 16) {
            return LGEnsure.assertNotNull(key.substring(0, 16));
        } else {
            StringBuilder rtn = new StringBuilder();
            for (int i = 0; i < 16 / key.length(); i++) {
                rtn.append(key);
            }
            rtn.append(key.subSequence(0, 16 % key.length()));
            return LGEnsure.assertNotNull(rtn.toString());
        }
    }
    /**
     * Hex-encodes each byte as two lowercase digits. Masking with 0xff removes sign extension, and
     * the leading "0" pads single digits: byte -1 gives "0ff", trimmed to "ff", and byte 10 gives
     * "0a". Returns null for a null or empty array.
     */
    @Nullable
    private static String byteArrayToHex(byte[] ba) {
        if (ba == null || ba.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    /**
     * "" until a verify or a merged verify has supplied a token.
     */
    public String getGameToken() {
        return gameToken;
    }

    /**
     * Pairs a raw Response with the map parsed from it. getMergeData uses it to check whether the
     * listener has already handled a particular Response.
     */
    private static final class RawAndParsed {
        @Nullable public final Response raw;
        @Nullable public final ParsedResponse<Map<String,Object>> parsed;

        /**
         * Placeholder pair: a Response built with -1 and null fields and a parsed response with
         * status -1 and absent data. It serves as the holder's initial value and as dummy input
         * when the server returns nothing.
         */
        public RawAndParsed() {
            this.raw = Response.create("", null, -1L, null);
            this.parsed = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT,
                    Optional.<Map<String,Object>>absent(), -1L, "", ParsedResponse.NO_EXCEPTION);
        }

        public RawAndParsed(Response raw, ParsedResponse<Map<String,Object>> parsed) {
            this.raw = raw;
            this.parsed = parsed;
        }
    }
}
