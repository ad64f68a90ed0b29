/*
 * Builds the merge map for one LGAggregateRequest, with one entry for each part set on the
 * request, so an empty request yields an empty map. The auth core and app id are read from the
 * LGCore singleton at call time. Every part shares one txid, and each ReqBase part gets the same
 * txid, app id, country and language through base.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqFactorWithToken;
import com.linecorp.game.ranking.android.domain.ReqGetScore;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns an LGAggregateRequest into the map that AuthAdapterCore.getMergeData sends, keyed by
 * the names of AuthAdapterConstants.apiPath, for the member logged in now.
 */
public final class InternalAggregateRequestHelper {
    private InternalAggregateRequestHelper() {
    }

    /** The request's txid; a fresh one is given to a request that has none. */
    public static String txid(LGAggregateRequest req) {
        // Writes the new txid into the request itself, so later calls on the same object reuse it;
        // a with-method copy made before this call has no txid.
        if (req.txid == null) {
            req.txid = LGTxid.get();
        }
        return req.txid;
    }

    public static Map<String, Object> getInternalMap(LGAggregateRequest req) {
        final AuthAdapterCore auth = LGCore.getInstance().getLGLogin().getAuthAdapterCore();
        final String appId = LGCore.getInstance().getAppId();
        final String txid = txid(req);
        final Map<String, Object> out = new HashMap<String, Object>();
        if (req.verify) {
            ReqVerifyData verify = base(new ReqVerifyData(), txid, appId);
            // The verify part carries the member's encrypted verify info for this app.
            verify.setReqStr(auth.getEncryptVerifyInfo(appId));
            out.put("verify", verify);
        }
        if (req.friends != null) {
            // Index 0 holds start and index 1 holds display.
            out.put("getFriends", new ReqGetFriends(req.friends[0], req.friends[1]));
        }
        if (req.channelFriends != null) {
            out.put("getChannelFriends", new ReqGetFriends(req.channelFriends[0], req.channelFriends[1]));
        }
        if (req.rankingMeta) {
            out.put("getRankingMeta", base(new ReqBase(), txid, appId));
        }
        if (req.ranking != null) {
            // getScores is a plain ordered map, not a ReqBase. ranking holds {factor, start,
            // display}, so withRanking(3, 1, 50) sends factor 3 with the member's access token,
            // start 1 and display 50.
            Map<String, Object> scores = new LinkedHashMap<String, Object>();
            scores.put("txid", txid);
            scores.put("appId", appId);
            scores.put("countryCode", LGCoreConstants.countryCode);
            scores.put("acceptLanguage", LGCoreConstants.languageCode);
            scores.put("param", new ReqFactorWithToken(req.ranking[0], auth.getAccessToken()));
            scores.put("start", req.ranking[1]);
            scores.put("display", req.ranking[2]);
            out.put("getScores", scores);
        }
        if (req.myScoreFactors != null) {
            ReqGetScore score = base(new ReqGetScore(), txid, appId);
            List<ReqFactor> factors = new ArrayList<ReqFactor>();
            // Adds one ReqFactor for each requested factor, in list order.
            for (Integer f : req.myScoreFactors) {
                factors.add(new ReqFactor(f));
            }
            score.setParams(factors);
            out.put("getScore", score);
        }
        if (req.presentMetaContentId != null) {
            ReqPresentMeta meta = base(new ReqPresentMeta(), txid, appId);
            meta.setContentId(req.presentMetaContentId);
            out.put("getPresentMeta", meta);
        }
        if (req.presentPendingCount) {
            out.put("getPendingCount", base(new ReqBase(), txid, appId));
        }
        return out;
    }

    /**
     * Sets the four shared fields on the given request and returns that same object with its
     * subtype.
     */
    private static <T extends ReqBase> T base(T req, String txid, String appId) {
        req.setTxid(txid);
        req.setAppId(appId);
        req.setCountryCode(LGCoreConstants.countryCode);
        req.setAcceptLanguage(LGCoreConstants.languageCode);
        return req;
    }
}
