/*
 * Posts game logs as JSON to a log server whose URL is read from properties at initialize.
 * initialize must run first: before it, or while the phase's property is empty, every send is only
 * written to the local log and then dropped. Each send builds a new ServerCommunicator with the
 * SDK connection timeout and posts without waiting. The response is only logged.
 */
package com.linecorp.lgcore;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Sends the game's logs to the log server of the phase (setting server.&lt;PHASE&gt;.nelo).
 */
public final class LGNelo {
    private static final String TAG = "LGNelo";
    @Nullable
    private static String appId;
    @Nullable
    private static String url;

    private LGNelo() {
    }

    public static void initialize(String appId, String phase) {
        LGNelo.appId = appId;
        // The phase is uppercased with Locale.US, so "real" reads the key server.REAL.nelo. A
        // missing key gives "", which makes every send drop its log.
        LGNelo.url = LGCoreUtil.getInstance().getProperty("server." + phase.toUpperCase(Locale.US) + ".nelo", "");
    }

    public static void sendNeloLogWithLogLevel(String logLevel, String errorCode, String message,
            String location, String stabilityValue) {
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "no log server; the log is dropped: " + message);
            return;
        }
        // A LinkedHashMap keeps the insertion order, so the JSON fields appear in exactly this
        // order.
        Map<String, String> log = new LinkedHashMap<String, String>();
        log.put("appId", appId);
        log.put("logLevel", logLevel);
        log.put("errorCode", errorCode);
        log.put("message", message);
        log.put("location", location);
        log.put("stabilityValue", stabilityValue);
        // A new communicator is built for each log, so the timeout set here affects no other
        // sender.
        ServerCommunicator network = new ServerCommunicator(null);
        network.setConnectionTimeout(LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);
        network.sendRequestAsyncPost(false, url, LGTxid.get(), new HashMap<String, String>(),
                ImmutableMap.of("Content-Type", "application/json"), new Gson().toJson(log), new ResultListener() {
                    @Override
                    public boolean recv(Response response) {
                        Log.d(TAG, "log sent: " + response.code());
                        return false;
                    }
                });
    }
}
