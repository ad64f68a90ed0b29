/*
 * Holds the SDK's fixed values: version parts, the default server timeout, HTTP status and header
 * names, error codes, and a map from API operation names to URL paths. The map is filled once in
 * the static initializer below, and callers such as Server append a looked-up path to their base
 * URL. getVersion joins the four version parts into one dotted string.
 */
package com.linecorp.game.authadapter.android.constant;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AuthAdapterConstants {

    private static final int SDK_BUILD_VERSION = 37;

    private static final int SDK_MAJOR_VERSION = 0;
    private static final int SDK_MINOR_VERSION = 2;
    private static final int SDK_PATCH_VERSION = 9;

    public static final long DEFAULT_SERVER_CONNECTION_TIMEOUT = 10 * 1000L; // 10sec
    public static final int HTTP_OK = 200;
    public static final int HTTP_FAIL_INVALID_GAME_TOKEN = 403;
    public static final String ERROR_MSG_EXPIRED_ACCESS_TOKEN = "The access token was already expired.\n " +
            "You should logout and remove the access token.";
    public static final int ERROR_EXPIRED_ACCESS_TOKEN = 131584;
    public static final int ERROR_NETWORK_UNREACHABLE = 6000;
    public static final int ERROR_CLIENT_INTERNAL = 6001;

    public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGAPP-RequestId";
    public static final String HTTP_LGAPP_LANG_KEY = "X-LGAPP-Lang";
    public static final String HTTP_LGAPP_LOCATION_KEY = "X-LGAPP-Location";
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";


    /**
     * Keys are operation names and values are path suffixes appended to the server base URL. As a
     * HashBiMap it also maps back from path to name, and putting a path already held under another
     * key throws IllegalArgumentException, so every path must be unique.
     */
    public static final BiMap<String, String> apiPath = HashBiMap.create();

    public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;
    public static final Long ERROR_INVALID_PARAMETER = 131088L;
    public static final Long ERROR_RECEIVED_EMPTY_DATA = 131089L;
    public static final Long ERROR_INPUT_EMPTY_DATA = 131090L;
    public static final Long ERROR_INVALID_LOGGED_STATE = 131091L;

    static {
        apiPath.put("merge", "/Merge");
        apiPath.put("verify", "/Verify/login/verify");
        apiPath.put("getProfile", "/Chgw/v1/profile");
        apiPath.put("getFriends", "/Chgw/v1/friends");
        apiPath.put("getChannelFriends", "/Chgw/v1/friends/channel");

        apiPath.put("getScore", "/Ranking/rankingv2/getScore");
        apiPath.put("getScores", "/Ranking/rankingv2/getScores");
        apiPath.put("getRankingMeta", "/Ranking/rankingv2/getMetaInfo");
        apiPath.put("getPrevScores", "/Ranking/rankingv2/getPrevScores");

        apiPath.put("getPresentMeta", "/Present/1.0/metadata/");
        apiPath.put("getPendingCount", "/Present/1.0/pending/count");
    }


    public static final String getVersion() {
        return "" + SDK_MAJOR_VERSION + '.' + SDK_MINOR_VERSION + '.' + SDK_PATCH_VERSION + '.' + SDK_BUILD_VERSION;
    }
}
