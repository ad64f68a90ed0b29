/*
 * Wraps one ranking factor and reaches the ranking endpoints through HSPApi.call, building each
 * request from HSPCore's member parameters plus the factor. loadRanking makes no request: it posts
 * a success result and a new instance to the UI thread, and that instance's factor then keys
 * queryScoresByScopeInMembers. Reporting and querying hand their results to the caller's callback
 * from inside the HSPApi callback. The query first turns the JSON reply into HSPScore objects.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPApi;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A ranking of the game: one factor, in daily, weekly, monthly and total periods.
 */
public class HSPRanking {
    /**
     * Fixed at construction and sent as the "factor" parameter of every score query made through
     * this instance.
     */
    private final int factor;

    public enum HSPRankingPeriod {
        HSP_RANKINGPERIOD_DAILY, HSP_RANKINGPERIOD_WEEKLY, HSP_RANKINGPERIOD_MONTHLY, HSP_RANKINGPERIOD_TOTAL
    }

    public interface HSPLoadRankingCB {
        void onRankingLoad(HSPRanking ranking, HSPResult result);
    }

    public interface HSPQueryScoresByScopeCB {
        void onScoresReceive(HSPScore myScore, List<HSPScore> scores, HSPResult result);
    }

    public interface HSPReportRankingScoreCB {
        void onReport(HSPResult result);
    }

    private HSPRanking(int factor) {
        this.factor = factor;
    }

    public int getFactor() {
        return factor;
    }

    /** The ranking of the factor in the game (the logged-in game). */
    public static void loadRanking(final int gameNo, final int factor, final HSPLoadRankingCB callback) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is called without a null check, so it must be given; the result
                // always carries code 0.
                callback.onRankingLoad(new HSPRanking(factor), HSPResult.getSuccessResult(HSPApi.DOMAIN));
            }
        });
    }

    /** The member's best score under the factor, with the game's data. */
    public static void reportRankingScore(double score, int factor, String extraData, final HSPReportRankingScoreCB callback) {
        // Starting from the member's base parameters ties the report to the logged-in member. The
        // score goes out as String.valueOf of a double, so 1500 is sent as "1500.0".
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("factor", String.valueOf(factor));
        params.put("score", String.valueOf(score));
        // A null extraData is sent as an empty string rather than left out.
        params.put("extraData", extraData != null ? extraData : "");
        HSPApi.call("ranking/report", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                // This callback may be null; the report is sent either way.
                if (callback != null) {
                    callback.onReport(result);
                }
            }
        });
    }

    /** The scores of the members in the period, ranked, count of them from start (1-based). */
    public void queryScoresByScopeInMembers(List<Long> memberNos, HSPRankingPeriod period, int start, int count,
            final HSPQueryScoresByScopeCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("factor", String.valueOf(factor));
        // Strips the shared enum prefix, so HSP_RANKINGPERIOD_WEEKLY is sent as "WEEKLY".
        params.put("period", period.name().substring("HSP_RANKINGPERIOD_".length()));
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        // A null list leaves memberNos out of the request entirely.
        if (memberNos != null) {
            params.put("memberNos", HSPProfile.join(memberNos));
        }
        HSPApi.call("ranking/scores", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                List<HSPScore> scores = new ArrayList<HSPScore>();
                JSONArray list = data.optJSONArray("scores");
                // A missing or non-array "scores" field yields an empty list; otherwise the list
                // keeps the server's order.
                for (int i = 0; list != null && i < list.length(); i++) {
                    scores.add(new HSPScore(list.optJSONObject(i)));
                }
                JSONObject my = data.optJSONObject("myScore");
                // myScore is never null. A missing "myScore" object becomes an HSPScore built from
                // an empty JSON object, which gives memberNo 0, score NaN, rank 0 and an empty
                // extraData.
                callback.onScoresReceive(new HSPScore(my != null ? my : new JSONObject()), scores, result);
            }
        });
    }
}
