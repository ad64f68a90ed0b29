/*
 * Turns the member's push notifications on or off through a platform call. The outcome is only
 * logged, so the caller never learns whether the change took effect.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPApi;
import com.ixrorio.hsp.util.Log;

import java.util.Map;

import org.json.JSONObject;

public final class HSPMessage {
    private HSPMessage() {
    }

    /** Whether the member gets push notifications. */
    public static void setPushNotification(boolean enable) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        // Sent as the text "true" or "false".
        params.put("enable", String.valueOf(enable));
        HSPApi.call("message/push", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                Log.i("HSPMessage", "setPushNotification: " + result);
            }
        });
    }
}
