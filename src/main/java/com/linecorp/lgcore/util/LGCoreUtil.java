package com.linecorp.lgcore.util;

import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.util.HttpUtils;
import com.linecorp.game.commons.android.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's settings: the app's asset LGCore.properties, and the precondition file
 * LGConfig.properties that a developer puts on the device's external storage to choose another
 * phase, whitelist or log level.
 */
public final class LGCoreUtil {
    private static final String TAG = "LGCoreUtil";
    private static final LGCoreUtil instance = new LGCoreUtil();

    private final Properties properties = new Properties();

    private LGCoreUtil() {
    }

    public static LGCoreUtil getInstance() {
        return instance;
    }

    /** The precondition file's keys (appId, config.key, phase, whitelist, log.level); empty without it. */
    public Map<String, String> loadPreCondition() {
        Map<String, String> out = new HashMap<String, String>();
        File file = new File(Environment.getExternalStorageDirectory(), "LGConfig.properties");
        // With no file, or a directory of that name, the result is an empty map.
        if (file.isFile()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
                for (String key : p.stringPropertyNames()) {
                    out.put(key, p.getProperty(key).trim());
                }
            } catch (IOException e) {
                // A read failure is logged and yields an empty map.
                Log.e(TAG, "could not read " + file, e);
            }
        }
        return out;
    }

    public void loadProperties(AssetManager assets) {
        try (InputStream in = assets.open("LGCore.properties")) {
            // Cleared only once the asset is open, so a missing asset keeps the earlier settings.
            properties.clear();
            properties.load(in);
        } catch (IOException e) {
            Log.e(TAG, "could not read LGCore.properties", e);
        }
    }

    public String getProperty(String key, String defaultValue) {
        // trim needs a non-null default: a null default with a missing key throws
        // NullPointerException.
        return properties.getProperty(key, defaultValue).trim();
    }

    /**
     * The settings name this app and the manifest gives the LINE channel.
     */
    public boolean checkPreCondition(String appId, String sdkVersion) {
        Log.d(TAG, "checkPreCondition appId:" + appId + ", sdkVersion:" + sdkVersion);
        // Needs loadProperties first: with no settings the stored appId is empty and this is
        // false. sdkVersion is only logged.
        return !TextUtils.isEmpty(appId) && appId.equals(getProperty("appId", ""))
                && !TextUtils.isEmpty(LGResourceUtil.getMetaDataWithKey("jp.line.sdk.ChannelId"));
    }

    public String makeParamString(Map<String, String> params) {
        return HttpUtils.makeParamString(params);
    }

    public Map<String, String> parseBodyStr(String json) {
        return AuthAdapterCore.parseBodyStr(json);
    }
}
