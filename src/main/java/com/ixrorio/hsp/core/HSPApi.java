/*
 * Calls one platform API method over HTTP GET and turns the JSON reply into an HSPResult plus a
 * data object. The blocking form hands the reply's data back through a one-slot array. The
 * callback form runs the blocking form on an HSPThreadPoolManager worker and posts both outputs to
 * the UI thread through UiThreadUtil. Failures are checked in order: a missing API URL, then a
 * failed request, then an unreadable reply, then a non-zero statusCode.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform API: GET {apiUrl of the launching info}/{method}?params, answered with
 * {"statusCode": 0 on success, "statusMsg", "data": {...}}.
 */
public final class HSPApi {
    private static final String TAG = "HSPApi";
    public static final String DOMAIN = "HSPSERVICE";

    public interface Callback {
        void onResult(JSONObject data, HSPResult result);
    }

    private HSPApi() {
    }

    /** Calls the API on this thread; data gets the answer's data, or {}. */
    public static HSPResult call(String method, Map<String, String> params, JSONObject[] data) {
        // Filling the slot first means every return, including the early failures, leaves the
        // caller a non-null object. The array needs at least one slot.
        data[0] = new JSONObject();
        String api = LncInfoManager.getApiUrl();
        if (StringUtil.isEmpty(api)) {
            return HSPResult.getResult(DOMAIN, HSPResult.SERVER_URL_MISSING);
        }
        // The method name is appended to the API URL after a slash, and StringUtil adds the params
        // to that URL.
        HttpUtil.HttpResult r = HttpUtil.queryRESTUrlWithGET(StringUtil.makeRequestURLString(api + "/" + method, params),
                null, HttpUtil.ResponseType.STRING);
        // A null answer, null content or any status but exactly 200 becomes NETWORK_ERROR. That
        // includes other 2xx codes.
        if (r == null || r.getStatusCode() != 200 || r.getContent() == null) {
            Log.e(TAG, method + " failed: " + (r == null ? "no answer" : r.getStatusCode()));
            return HSPResult.getResult(DOMAIN, HSPResult.NETWORK_ERROR);
        }
        try {
            JSONObject reply = new JSONObject((String) r.getContent());
            // getInt throws when statusCode is missing or not a number, so such a reply also ends
            // as JSON_PARSING.
            int code = reply.getInt("statusCode");
            // data is copied before the code is checked, so a failing reply's data still reaches
            // the caller.
            if (reply.optJSONObject("data") != null) {
                data[0] = reply.getJSONObject("data");
            }
            // A non-zero statusCode becomes the result code, with statusMsg as its message, or an
            // empty string when statusMsg is absent.
            return code != 0 ? HSPResult.getResult(DOMAIN, code, reply.optString("statusMsg"))
                    : HSPResult.getSuccessResult(DOMAIN);
        } catch (JSONException e) {
            Log.e(TAG, method + " answered no JSON: " + r.getContent());
            return HSPResult.getResult(DOMAIN, HSPResult.JSON_PARSING);
        }
    }

    /** Calls the API on a worker; the callback runs on the UI thread. */
    public static void call(final String method, final Map<String, String> params, final Callback callback) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject[] data = new JSONObject[1];
                final HSPResult result = call(method, params, data);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is called without a null check, so callers must pass one.
                        callback.onResult(data[0], result);
                    }
                });
            }
        });
    }
}
