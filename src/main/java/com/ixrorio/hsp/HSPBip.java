/*
 * Sends reports to the platform under bip/ paths, each built on the member's game number and
 * ticket. The private report helper makes the call and hands its result to an optional callback.
 */
package com.ixrorio.hsp;

import android.os.Build;

import com.ixrorio.hsp.core.HSPApi;
import com.ixrorio.hsp.util.NetworkUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Business reports: the device the member plays on, and the steps of the game's inflow.
 */
public final class HSPBip {
    public enum HSPNeloLogLevel {
        HSP_NELOLOGLEVEL_DEBUG, HSP_NELOLOGLEVEL_INFO, HSP_NELOLOGLEVEL_WARN, HSP_NELOLOGLEVEL_ERROR, HSP_NELOLOGLEVEL_FATAL
    }

    public interface HSPReportBipCB {
        void onReport(HSPResult result);
    }

    private HSPBip() {
    }

    private static void report(String what, Map<String, String> params, final HSPReportBipCB callback) {
        HSPApi.call("bip/" + what, params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                if (callback != null) {
                    callback.onReport(result);
                }
            }
        });
    }

    public static void reportConnectedInfo(HSPReportBipCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        // The device fields are read from the Android build constants, and the network from
        // NetworkUtil, at the moment of the call.
        params.put("os", "Android " + Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("network", NetworkUtil.getCurrentNetwork());
        report("connected", params, callback);
    }

    public static void reportInflowStep(int step, HSPReportBipCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        // The step is sent as its decimal text, e.g. 3 becomes "3".
        params.put("step", String.valueOf(step));
        report("inflow", params, callback);
    }
}
