/*
 * Sends a member's device registration to the push server as a JSON POST through
 * ServerCommunicator and only logs the outcome. The server URL is fixed at construction, and the
 * Gson that writes the body is shared by all instances.
 */
package com.linecorp.game.pushadapter.android.core;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device of a member with the push server.
 */
public final class PushAdapterCore {
    private static final String TAG = PushAdapterCore.class.getSimpleName();
    private static final Gson gson = new Gson();

    private final String serverUrl;
    private final ServerCommunicator network;

    PushAdapterCore(String serverUrl, ServerCommunicator network) {
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        this.network = network;
    }

    /**
     * Posts {txid, appId, mid, deviceId, notiType, languageCode, countryCode} to
     * /Push/1.0/client; the reply is only logged.
     */
    public void registerClientInfo(String txid, String appId, String mid, String deviceId,
            String notiType, String languageCode, String countryCode) {
        LGEnsure.logParams(TAG, "registerClientInfo", "txid", txid, "deviceId", deviceId, "notiType", notiType);
        // A HashMap, so the order of keys in the JSON is not fixed.
        Map<String, String> body = new HashMap<String, String>();
        body.put("txid", txid);
        body.put("appId", appId);
        body.put("mid", mid);
        body.put("deviceId", deviceId);
        body.put("notiType", notiType);
        body.put("languageCode", languageCode);
        body.put("countryCode", countryCode);
        // isHttps is always false here, and the Response this may return is dropped, so the
        // outcome reaches only the listener below.
        network.sendRequestAsyncPost(false, serverUrl + "/Push/1.0/client", txid,
                new HashMap<String, String>(), ImmutableMap.of("Content-Type", "application/json"),
                gson.toJson(body), new ResultListener() {
                    @Override
                    public boolean recv(Response response) {
                        Log.d(TAG, "registerClientInfo answered " + response.code());
                        // Only a 200 counts as a reply worth keeping.
                        return response.code() == 200L;
                    }
                });
    }
}
