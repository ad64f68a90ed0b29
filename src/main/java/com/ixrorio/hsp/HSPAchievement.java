/*
 * Reports an achievement for the logged-in member as a platform call that sends the member's game
 * number and ticket plus the achievement name, and passes the server's result to the optional
 * callback.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPApi;

import java.util.Map;

import org.json.JSONObject;

public final class HSPAchievement {
    public interface HSPReportAchievementCB {
        void onReport(HSPResult result);
    }

    private HSPAchievement() {
    }

    /** Records that the member reached the achievement. */
    public static void reportAchievement(String achievement, final HSPReportAchievementCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("achievement", achievement);
        HSPApi.call("achievement/report", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                // With a null callback the report is fire-and-forget.
                if (callback != null) {
                    callback.onReport(result);
                }
            }
        });
    }
}
