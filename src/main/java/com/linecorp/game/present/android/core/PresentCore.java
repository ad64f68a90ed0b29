/*
 * Wraps the present service's HTTP calls (send a present, count and list pending presents, fetch
 * present metadata, accept a present) for one server URL with fixed app, country and language
 * headers. Each public method checks its required strings, and on empty input it builds an
 * invalid-parameter response locally, hands it to on_resp and returns it without touching the
 * network. Otherwise it builds headers and a body or query, calls the injected Server with a
 * listener wrapping on_resp, and, when the Server returns a Response directly, parses it a second
 * time into a local reference and returns that. setServer must run before any request method,
 * since those dereference the server field.
 */
package com.linecorp.game.present.android.core;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.present.android.constant.PresentConstants;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.present.android.domain.ReqAcceptPresent;
import com.linecorp.game.present.android.domain.ReqSendPresent;
import com.linecorp.game.present.android.domain.ResAcceptPresent;
import com.linecorp.game.present.android.domain.ResPendingCount;
import com.linecorp.game.present.android.domain.ResPendingList;
import com.linecorp.game.present.android.domain.ResPresentMetaData;
import com.linecorp.game.present.android.domain.ResSendPresent;
import com.linecorp.game.present.android.service.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances are created only from this package; the constructor is package-private.
 */
public final class PresentCore {
    /**
     * Used as the log tag and as the prefix of each listener name, such as
     * "PresentCore>sendPresent".
     */
    @Nonnull
    final private static String TAG = PresentCore.class.getSimpleName();

    // Variables.
    @Nonnull
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The anonymous TypeToken subclasses keep the generic response type at runtime so the shared
     * Gson can parse into it; one static token serves each endpoint for both of its listeners.
     */
    private static TypeToken<ResSendPresent> SEND_PRESENT_TYPE_TOKEN = new TypeToken<ResSendPresent>() {
    };
    private static TypeToken<ResPendingCount> GET_PENDING_COUNT_TYPE_TOKEN = new TypeToken<ResPendingCount>() {
    };
    /**
     * Shared empty default for metadata calls, used where other endpoints pass
     * ParsedResponse.noData, because a list of generic PresentMeta has no single Class to pass.
     */
    private static Optional<List<PresentMeta<JsonElement>>> METADATA_ABSENT = Optional.absent();
    private static TypeToken<ResPresentMetaData<JsonElement>> GET_PRESENT_METADATA_TYPETOKEN = new TypeToken<ResPresentMetaData<JsonElement>>() {
    };
    private static TypeToken<ResPendingList> GET_PENDING_LIST_TYPE_TOKEN = new TypeToken<ResPendingList>() {
    };
    private static TypeToken<ResAcceptPresent> ACCEPT_PRESENT_TYPE_TOKEN = new TypeToken<ResAcceptPresent>() {
    };

    // Member variables.
    @Nullable
    private volatile Server server;
    /**
     * Replaced in the constructor by the four shared headers; kept immutable so each request
     * copies it instead of changing it.
     */
    private Map<String, String> base_headers = ImmutableMap.of();
    /**
     * Stored only to be pushed into the Server in setServer; request methods do not read them.
     */
    private final String serverUrl;
    private final int connectionTimeout, asyncWaitTimeout;

    // Constructor.
    /**
     * package local.
     */
    PresentCore(String serverUrl, int connectionTimeout, int asyncWaitTimeout, String appId, String countryCode,
            String acceptLanguage) {
        // The game token is not among the logged values; the request methods log it as "(hidden)".
        LGEnsure.logParams(TAG, "new PresentCore", "serverUrl", serverUrl, "connectionTimeout", connectionTimeout,
                "asyncWaitTimeout", asyncWaitTimeout, "appId", appId, "countryCode", countryCode, "acceptLanguage",
                acceptLanguage, "version", PresentConstants.getVersion());
        // Guava's ImmutableMap.of rejects null values, so appId, countryCode and acceptLanguage
        // must be non-null or construction fails here.
        this.base_headers = ImmutableMap.of(//
                "X-LGServer-AppId", appId, //
                "X-LGServer-CountryCode", countryCode, //
                "X-LGServer-AcceptLanguage", acceptLanguage, //
                "Content-Type", "application/json");
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
    }

    /**
     * Configures the Server with this core's URL and timeouts before publishing it, so a thread
     * that sees the new value through the volatile field also sees a configured Server.
     */
    void setServer(Server server) {
        server.setServerInfo(this.serverUrl, this.connectionTimeout, this.asyncWaitTimeout);
        this.server = server;
    }

    // Make headers.
    private Map<String, String> makeHeaders(String txid, String gameToken) {
        // Copies into a mutable HashMap because the base map is immutable and shared by all
        // requests; the result has six entries, the four base headers plus the request id and game
        // token.
        Map<String, String> headers = new HashMap<>(base_headers);
        headers.put("X-LGServer-RequestID", txid);
        headers.put("X-LGApp-GameToken", gameToken);

        return headers;
    }

    /**
     * Used by every request path, so every call carries the same base headers plus its own txid
     * and token.
     */
    private HttpReqParams makeHttpReqParams(String txid, String gameToken) {
        HttpReqParams httpReqParams = new HttpReqParams();
        httpReqParams.setHeaders(makeHeaders(txid, gameToken));

        return httpReqParams;
    }

    /**
     * Arguments are dereferenced with length() without a null check, so txid aside they must be
     * non-null; txid is sent as a header but not validated here.
     */
    public Optional<ParsedResponse<String>> sendPresent(String txid, // required
            String gameToken, // required
            String contentId, // required
            String toUser, // required
            Predicate<ParsedResponse<String>> on_resp) {
        LGEnsure.logParams(TAG, "sendPresent", "txid", txid, "gameToken", "(hidden)", "contentId", contentId, "toUser",
                toUser, "on_resp", on_resp);
        // Example: toUser "" gives a response with HTTP_CODE_EMPTY_DEFAULT and
        // ERROR_INVALID_PARAMETER, passed to on_resp and returned as a present Optional, with no
        // request made.
        if (gameToken.length() == 0 || contentId.length() == 0 || toUser.length() == 0) {
            ParsedResponse<String> resp = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT,
                    ParsedResponse.noData(String.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.",
                    ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        } else {
            final HttpReqParams httpReqParams = makeHttpReqParams(txid, gameToken);

            final ReqSendPresent reqSendPresent = new ReqSendPresent();
            reqSendPresent.setContentId(contentId);
            reqSendPresent.setTo(toUser);
            // The request is a JSON body holding the content id and target user; Gson is built
            // with HTML escaping off, so characters such as < or & are written as is rather than
            // as unicode escapes.
            httpReqParams.setEntity(LGEnsure.notNull(gson.toJson(reqSendPresent), ""));

            Log.d(TAG, "Entity:" + httpReqParams.getEntity());

            // This listener wraps on_resp; the first argument false and the txid are passed the
            // same way by every endpoint.
            Optional<Response> resp = server.sendPresent(false, txid, httpReqParams, ServerCommunicator.makeListener(//
                    TAG + ">sendPresent", //
                    PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                    txid, //
                    ParsedResponse.noData(String.class), //
                    SEND_PRESENT_TYPE_TOKEN, //
                    gson, //
                    false, on_resp));

            // An absent Response is returned as absent, leaving the listener given to the Server,
            // and through it on_resp, as the route for any result.
            if (!resp.isPresent()) {
                LGEnsure.logParams(TAG, "sendPresent>fast", "resp", "absent");
                return Optional.absent();
            } else {
                // A second listener with the same settings parses the returned Response, but it
                // stores the result in ref instead of calling on_resp, so this path does not
                // invoke on_resp itself.
                AtomicReference<ParsedResponse<String>> ref = new AtomicReference<ParsedResponse<String>>();
                ServerCommunicator.makeListener(//
                        TAG + ">sendPresent", //
                        PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                        txid, //
                        ParsedResponse.noData(String.class), //
                        SEND_PRESENT_TYPE_TOKEN, //
                        gson, //
                        false, //
                        new LGSetRefOnApply<ParsedResponse<String>>(ref)).recv(resp.get());

                // The returned value is whatever the second listener stored in ref during recv.
                return Optional.of(ref.get());
            }
        }
    }

    /**
     * Only the game token is validated; the request carries no body or query, just the headers.
     */
    public Optional<ParsedResponse<PendingCount>> getPendingCount(String txid, // required
            String gameToken, // required
            Predicate<ParsedResponse<PendingCount>> on_resp) {
        LGEnsure.logParams(TAG, "getPendingCount", "txid", txid, "gameToken", "(hidden)", "on_resp", on_resp);
        if (gameToken.length() == 0) {
            ParsedResponse<PendingCount> resp = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT,
                    ParsedResponse.noData(PendingCount.class), PresentConstants.ERROR_INVALID_PARAMETER,
                    "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        } else {
            // Unlike sendPresent and acceptPresent, the listener given to the Server here gets
            // true as its seventh argument, while the local re-parse below gets false.
            Optional<Response> resp = server.getPendingCount(false, txid, makeHttpReqParams(txid, gameToken),
                    ServerCommunicator.makeListener(//
                            TAG + ">getPendingCount", //
                            PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                            txid, //
                            ParsedResponse.noData(PendingCount.class), //
                            GET_PENDING_COUNT_TYPE_TOKEN, //
                            gson, //
                            true, //
                            on_resp));

            if (!resp.isPresent()) {
                LGEnsure.logParams(TAG, "getPendingCount>fast", "resp", "absent");
                return Optional.absent();
            } else {
                // Same re-parse pattern as sendPresent: the Response is fed synchronously to a
                // listener that stores into ref.
                AtomicReference<ParsedResponse<PendingCount>> ref = new AtomicReference<ParsedResponse<PendingCount>>();
                ServerCommunicator.makeListener(//
                        TAG + ">getPendingCount", //
                        PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                        txid, //
                        ParsedResponse.noData(PendingCount.class), //
                        GET_PENDING_COUNT_TYPE_TOKEN, //
                        gson, //
                        false, //
                        new LGSetRefOnApply<ParsedResponse<PendingCount>>(ref)).recv(resp.get());

                // Returns the parsed count stored by the local listener.
                return Optional.of(ref.get());
            }
        }
    }

    /**
     * presentId carries no required marker and is passed on unchecked, including when empty.
     */
    public Optional<ParsedResponse<List<PresentMeta<JsonElement>>>> getPresentMetadata(String txid, // required
            String gameToken, String presentId, Predicate<ParsedResponse<List<PresentMeta<JsonElement>>>> on_resp) {
        LGEnsure.logParams(TAG, "getPresentMetadata", "txid", txid, "gameToken", "(hidden)", "presentId", presentId,
                "on_resp", on_resp);
        // The only method that also rejects an empty txid.
        if (txid.length() == 0 || gameToken.length() == 0) {
            // METADATA_ABSENT stands in for the empty data slot that other endpoints fill with
            // noData.
            ParsedResponse<List<PresentMeta<JsonElement>>> resp = ParsedResponse.create(
                    PresentConstants.HTTP_CODE_EMPTY_DEFAULT, METADATA_ABSENT,
                    PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        } else {
            // presentId goes to the Server as a separate argument rather than in the headers or a
            // body.
            Optional<Response> resp = server.getPresentMetaData(false, txid, presentId,
                    makeHttpReqParams(txid, gameToken), ServerCommunicator
                            .makeListener(//
                                    TAG + ">getPresentMeta", //
                                    PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                                    txid, //
                                    METADATA_ABSENT, //
                                    GET_PRESENT_METADATA_TYPETOKEN, //
                                    gson, //
                                    true, //
                                    on_resp));

            // Same absent and re-parse handling as the other endpoints, under the listener name
            // "PresentCore>getPresentMeta".
            if (!resp.isPresent()) {
                LGEnsure.logParams(TAG, "getPresentMetadata>fast", "resp", "absent");
                return Optional.absent();
            } else {
                AtomicReference<ParsedResponse<List<PresentMeta<JsonElement>>>> ref = new AtomicReference<ParsedResponse<List<PresentMeta<JsonElement>>>>();
                ServerCommunicator
                        .makeListener(//
                                TAG + ">getPresentMeta", //
                                PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                                txid, //
                                METADATA_ABSENT, //
                                GET_PRESENT_METADATA_TYPETOKEN, //
                                gson, //
                                false, //
                                new LGSetRefOnApply<ParsedResponse<List<PresentMeta<JsonElement>>>>(ref))
                        .recv(resp.get());

                return Optional.of(ref.get());
            }
        }
    }

    /**
     * startIdx and count are marked optional and only sent when both form a usable page.
     */
    public Optional<ParsedResponse<PendingList>> getPendingList(String txid, // required
            String gameToken, // required
            int startIdx, // optional
            int count, // optional
            Predicate<ParsedResponse<PendingList>> on_resp) {
        LGEnsure.logParams(TAG, "getPendingList", "txid", txid, "gameToken", "(hidden)", "startIdx", startIdx, "count",
                count, "on_resp", on_resp);
        if (gameToken.length() == 0) {
            ParsedResponse<PendingList> resp = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT,
                    ParsedResponse.noData(PendingList.class), PresentConstants.ERROR_INVALID_PARAMETER,
                    "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        } else {
            final HttpReqParams httpReqParams = makeHttpReqParams(txid, gameToken);
            // Example: startIdx 0 and count 20 add query params start=0 and count=20; startIdx -1,
            // or count 0, sends no params and only logs a debug line asking for the whole list.
            if (startIdx >= 0 && count > 0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("start", Integer.toString(startIdx));
                params.put("count", Integer.toString(count));
                httpReqParams.setParams(params);
            } else {
                Log.d(TAG, "get All PendingList! startIdx:" + startIdx + ", count:" + count);
            }

            // httpReqParams already holds any paging params set above, so the same object carries
            // both headers and query.
            Optional<Response> resp = server.getPendingList(false, txid, httpReqParams, ServerCommunicator.makeListener(//
                    TAG + ">getPendingList", //
                    PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                    txid, //
                    ParsedResponse.noData(PendingList.class), //
                    GET_PENDING_LIST_TYPE_TOKEN, //
                    gson, //
                    true, //
                    on_resp));

            if (!resp.isPresent()) {
                LGEnsure.logParams(TAG, "getPendingList>fast", "resp", "absent");
                return Optional.absent();
            } else {
                // The re-parse here uses GET_PENDING_LIST_TYPE_TOKEN and false, matching the other
                // local listeners.
                AtomicReference<ParsedResponse<PendingList>> ref = new AtomicReference<ParsedResponse<PendingList>>();
                ServerCommunicator.makeListener(//
                        TAG + ">getPendingList", //
                        PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                        txid, //
                        ParsedResponse.noData(PendingList.class), //
                        GET_PENDING_LIST_TYPE_TOKEN, //
                        gson, //
                        false, //
                        new LGSetRefOnApply<ParsedResponse<PendingList>>(ref)).recv(resp.get());

                return Optional.of(ref.get());
            }
        }
    }

    /**
     * Both gameToken and receivedPresentId must be non-empty; an empty id yields the local
     * invalid-parameter response.
     */
    public Optional<ParsedResponse<String>> acceptPresent(String txid, // required
            String gameToken, // required
            String receivedPresentId, // required
            Predicate<ParsedResponse<String>> on_resp) {
        LGEnsure.logParams(TAG, "acceptPresent", "txid", txid, "gameToken", "(hidden)", "receivedPresentId",
                receivedPresentId, "on_resp", on_resp);
        if (gameToken.length() == 0 || receivedPresentId.length() == 0) {
            ParsedResponse<String> resp = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT,
                    ParsedResponse.noData(String.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.",
                    ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        } else {
            final HttpReqParams httpReqParams = makeHttpReqParams(txid, gameToken);

            // The body holds just the received present id, serialized with the same Gson as every
            // other request.
            final ReqAcceptPresent reqAcceptPresent = new ReqAcceptPresent();
            reqAcceptPresent.setId(receivedPresentId);
            httpReqParams.setEntity(LGEnsure.notNull(gson.toJson(reqAcceptPresent), ""));

            Log.d(TAG, "Entity:" + httpReqParams.getEntity());

            // The Server listener here gets false as its seventh argument, as in sendPresent,
            // unlike the three read endpoints.
            Optional<Response> resp = server.acceptPresent(false, txid, httpReqParams, ServerCommunicator.makeListener(//
                    TAG + ">acceptPresent", //
                    PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                    txid, //
                    ParsedResponse.noData(String.class), //
                    ACCEPT_PRESENT_TYPE_TOKEN, //
                    gson, //
                    false, //
                    on_resp));

            if (!resp.isPresent()) {
                LGEnsure.logParams(TAG, "acceptPresent>fast", "resp", "absent");
                return Optional.absent();
            } else {
                // The local listener stores into ref instead of calling on_resp, as in the other
                // endpoints.
                AtomicReference<ParsedResponse<String>> ref = new AtomicReference<ParsedResponse<String>>();
                ServerCommunicator.makeListener(//
                        TAG + ">acceptPresent", //
                        PresentConstants.ERROR_RECEIVED_EMPTY_DATA, //
                        txid, //
                        ParsedResponse.noData(String.class), //
                        ACCEPT_PRESENT_TYPE_TOKEN, //
                        gson, //
                        false, //
                        new LGSetRefOnApply<ParsedResponse<String>>(ref)).recv(resp.get());

                // Returns the accept result parsed from the Server's returned Response.
                return Optional.of(ref.get());
            }
        }
    }
}
