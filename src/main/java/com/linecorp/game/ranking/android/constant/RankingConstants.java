/*
 * Holds the ranking SDK's fixed values in one place. These are the version parts joined by
 * getVersion, the HTTP header names and the JSON content type, the request parameter key, a table
 * from operation names to relative server paths, the timeout and cache defaults, and the numeric
 * status and error codes. RankingCore puts some of these codes into the responses it builds
 * itself.
 */
package com.linecorp.game.ranking.android.constant;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RankingConstants {

    //
    // version info
    //

    private static final int   SDK_MAJOR_VERSION = 0;
    private static final int   SDK_MINOR_VERSION = 2;
    private static final int   SDK_PATCH_VERSION = 3;
    private static final int   SDK_BUILD_VERSION = 29;

    public static final String getVersion(){
        return new StringBuilder()
            .append(SDK_MAJOR_VERSION)
            .append(".").append(SDK_MINOR_VERSION)
            .append(".").append(SDK_PATCH_VERSION)
            .append(".").append(SDK_BUILD_VERSION).toString();
    }

    //
    // http request header keys
    //

    public static final String HTTP_CONTENT_TYPE_KEY                = "Content-Type";
    public static final String HTTP_CONTENT_TYPE_VALUE              = "application/json";

    public static final String HTTP_LGAPP_USER_TOKEN_KEY            = "X-LGAPP-UserToken";
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY            = "X-LGApp-GameToken";
    public static final String HTTP_LGAPP_LANG_KEY                  = "X-LGAPP-Lang";
    public static final String HTTP_LGAPP_LOCATION_KEY              = "X-LGAPP-Location";
    public static final String HTTP_LGAPP_REQUEST_ID_KEY            = "X-LGAPP-RequestId";

    //
    // http request parameter keys
    //

    public static final String RANKING_FACTOR_KEY                   = "factor";

    public static final Long   DEFAULT_SERVER_TIMEOUT               = 10000l;
    /**
     * Filled once by the static block below when the class is loaded; looking up a key that is not
     * listed returns null, as HashMap does for any missing key.
     */
    public static final Map<String, String> apiPath                 = new HashMap<String, String>();

    static {
        apiPath.put("setScore",                 "Ranking/rankingv2/putScore");
        apiPath.put("getScore",                 "Ranking/rankingv2/getScore");
        apiPath.put("getRankingMetaInfo",       "Ranking/rankingv2/getMetaInfo");
        apiPath.put("getSortedScoresData",      "Ranking/rankingv2/getScores");
        apiPath.put("getPrevSortedScoresData",  "Ranking/rankingv2/getPrevScores");
    }
    public static final int    RANKING_DEFAULT_CACHE_INTERVAL = 30;

    //
    // response codes
    //

    public static final Long   HTTP_OK                    =  200l;

    //
    // error codes
    //

    public static final Long   ERROR_NETWORK_UNREACHABLE                = 6000l;
    public static final Long   ERROR_CLIENT_INTERNAL                    = 6001l;
    /**
     * RankingCore uses this as the HTTP code of the responses it builds itself when a call is
     * rejected before any request is sent.
     */
    public static final Long   HTTP_CODE_EMPTY_DEFAULT                  = 19999l;

    public static final Long   ERROR_INVALID_PARAMETER                  = 131088l;
    public static final Long   ERROR_RECEIVED_EMPTY_RANKING_DATA        = 131089l;
    public static final Long   ERROR_INVALID_RANKING_DATA_OR_PROFILE_DATA = 131090l;
    public static final Long   ERROR_EMPTY_CACHE_DATA                   = 131091l;
    /**
     * Equals 536870911, the largest value that fits in 29 bits; RankingCore passes it to the
     * listeners for score uploads, where the read calls pass ERROR_RECEIVED_EMPTY_RANKING_DATA.
     */
    public static final Long   RESPONSE_DONT_CONTAIN_DATA_FIELD         = (1L<<29)-1;

    public static final String PREF_RANKING_NAME_KEY                    = "currentRankingUser";
}
