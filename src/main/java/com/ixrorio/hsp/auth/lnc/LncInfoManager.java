/*
 * Holds the launching info as process-wide static state that the rest of the SDK reads through its
 * getters. load sends a blocking GET to the configured launching address with the game and device
 * identifiers. It then publishes the parsed reply twice: as the raw JSONObject behind the string
 * and flag getters, and as an unmodifiable map. Each getter reads a volatile field into a local
 * once, so it works on a single published object. Until a load succeeds, strings read as null and
 * flags as false.
 */
package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launching info of the game, from the launching address of the configuration: the state of
 * the service, its domain, and the addresses of everything else the platform SDK contacts.
 */
public final class LncInfoManager {
    private static final String TAG = "LncInfoManager";
    /**
     * Both caches are null from the start of each load until that load succeeds, and stay null
     * after a failed load.
     */
    @Nullable
    private static volatile Map<String, Object> info;
    @Nullable
    private static volatile JSONObject json;
    /**
     * Set only by a successful load; a failed load leaves the previous value.
     */
    private static volatile boolean secure;

    private LncInfoManager() {
    }

    /** Loads the launching info on this thread; until it loads, there is none. */
    public static HSPResult load() {
        // Clearing first means a failed load leaves no launching info rather than the older info.
        info = null;
        json = null;
        HSPCore core = HSPCore.getInstance();
        HSPConfiguration config = HSPConfiguration.getInstance(ResourceUtil.getContext());
        String address = config.getAddressLaunching();
        // Without a launching address, no request is made.
        if (StringUtil.isEmpty(address)) {
            return HSPResult.getResult("HSPSERVICE", HSPResult.SERVER_URL_MISSING);
        }
        // A LinkedHashMap keeps the parameters in this order when they are passed to
        // makeRequestURLString.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("gameNo", String.valueOf(core.getGameNo()));
        params.put("gameId", core.getGameID());
        params.put("gameVersion", core.getGameVersion());
        params.put("marketCode", config.getMarketCode());
        params.put("locale", config.getLocale());
        params.put("deviceId", DeviceInfoUtil.getUdid(ResourceUtil.getContext()));
        params.put("osType", "ANDROID");
        HttpUtil.HttpResult r = HttpUtil.queryRESTUrlWithGET(StringUtil.makeRequestURLString(address, params), null,
                HttpUtil.ResponseType.STRING);
        // A missing response, a status other than 200 or a null body all count as a network error.
        if (r == null || r.getStatusCode() != 200 || r.getContent() == null) {
            return HSPResult.getResult("HSPSERVICE", HSPResult.NETWORK_ERROR);
        }
        try {
            JSONObject loaded = new JSONObject((String) r.getContent());
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = loaded.keys(); keys.hasNext();) {
                String key = keys.next();
                // JSON null values become Java null entries, so the map holds the key with a null
                // value instead of JSONObject.NULL.
                map.put(key, loaded.isNull(key) ? null : loaded.get(key));
            }
            json = loaded;
            // The map is published after json. It is wrapped as unmodifiable, so callers cannot
            // change the shared copy.
            info = Collections.unmodifiableMap(map);
            secure = address.startsWith("https:");
            Log.i(TAG, "launching info: " + loaded);
            return HSPResult.getSuccessResult("HSPSERVICE");
        } catch (JSONException e) {
            Log.e(TAG, "no launching info: " + r.getContent());
            return HSPResult.getResult("HSPSERVICE", HSPResult.JSON_PARSING);
        }
    }

    /**
     * Shows the dialog of the launching state, if the configuration asks for it, and waits for the
     * member. Run it off the UI thread.
     *
     * @return whether the member may log in
     */
    public static boolean checkState(Activity activity) {
        // Each call uses a new LncStateManager and blocks while the dialog is shown, which is why
        // it must not run on the UI thread.
        return new LncStateManager().checkLncState(activity);
    }

    /** The launching info by key, or null before it is loaded. */
    @Nullable
    public static Map<String, Object> getLaunchingInfoMap() {
        return info;
    }

    /** Whether the launching info came over TLS. */
    public static boolean isSecure() {
        return secure;
    }

    @Nullable
    private static String get(String key) {
        JSONObject j = json;
        // A missing key, a JSON null or an unloaded info gives null. Any other value, numbers
        // included, comes back in its string form.
        return j != null && j.has(key) && !j.isNull(key) ? j.optString(key) : null;
    }

    private static boolean flag(String key) {
        JSONObject j = json;
        // A missing key, a load that has not happened and a value that is not boolean all read as
        // false. optBoolean also accepts the strings "true" and "false".
        return j != null && j.optBoolean(key);
    }

    public static String getApiUrl() {
        return get("apiUrl");
    }

    /** The base of the platform screens' pages; a screen's page is this plus its id. */
    public static String getWebUrl() {
        return get("webUrl");
    }

    public static String getCheckAuthUrl() {
        return get("checkAuthUrl");
    }

    public static String getReAuthUrl() {
        return get("reAuthUrl");
    }

    public static String getDownloadUrl() {
        return get("downloadUrl");
    }

    public static String getMaintenanceInfoUrl() {
        return get("maintenanceInfoUrl");
    }

    public static String getPunishReasonUrl() {
        return get("punishReasonUrl");
    }

    public static String getAgreementUrl() {
        return get("agreementUrl");
    }

    /** "host:port" */
    public static String getNeloServerUrl() {
        return get("neloServerUrl");
    }

    public static String getNoticeServerUrl() {
        return get("noticeServerUrl");
    }

    public static String getPhotoServerUrl() {
        return get("photoServerUrl");
    }

    public static String getImageResizeServerUrl() {
        return get("imageResizeServerUrl");
    }

    public static String getImageServerUrl() {
        return get("imageServerUrl");
    }

    public static String getGameServerUrl() {
        return get("gameServerUrl");
    }

    public static String getLcsServerUrl() {
        return get("lcsServerUrl");
    }

    /** The LightHouse WebSocket, ws:// or wss://. */
    public static String getLightHouseUrl() {
        return get("lightHouseUrl");
    }

    @Nullable
    public static String getStateMessage() {
        return get("stateMessage");
    }

    @Nullable
    public static LncIdpInfo getIdpInfo(String idp) {
        // Reads json once so both lookups use the same loaded object. The result is null when the
        // info, the "idps" object or this idp's entry is absent.
        JSONObject j = json;
        JSONObject idps = j != null ? j.optJSONObject("idps") : null;
        JSONObject one = idps != null ? idps.optJSONObject(idp) : null;
        // An entry without "clientId" still yields an LncIdpInfo, with an empty client id.
        return one != null ? new LncIdpInfo(one.optString("clientId")) : null;
    }

    public static boolean isLoginable() {
        return flag("loginable");
    }

    public static boolean isPlayable() {
        return flag("playable");
    }

    public static boolean isToastGame() {
        return flag("toastGame");
    }

    public static boolean isToastUsBrand() {
        return flag("toastUsBrand");
    }

    public static boolean isIxrorioBrand() {
        return flag("ixrorioBrand");
    }
}
