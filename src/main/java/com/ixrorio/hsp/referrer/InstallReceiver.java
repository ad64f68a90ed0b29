/*
 * Captures the install referrer broadcast and stores a normalized, timestamped copy in the
 * package-named preferences. It also passes the same intent to any receiver classes listed in this
 * receiver's manifest meta-data. Reporting waits for login: initialize registers a listener, and
 * each login runs sendData. sendData hands the stored value to MarketingSDK and sends it, with
 * member, device and game numbers, to a tracking endpoint. The stored value is cleared only after
 * that request answers 200, so a failed send is tried again at the next login.
 */
package com.ixrorio.hsp.referrer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.nhnent.marketing.sdk.MarketingSDK;

import java.util.Iterator;
import java.util.Set;

public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    private static final String PREF_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent extra and the preference key share the name "referrer"; a missing extra skips
        // saving, but forwarding below still runs.
        String referrer = intent.getStringExtra(PREF_KEY);

        Log.d(TAG, "InstallReceiver : " + PREF_KEY + " => " + referrer);
        if (referrer != null) {
            // Bare and prefixed values are reduced to one form. For example, "utm_source=x"
            // becomes "referrer=utm_source=x", then the part after the prefix is encoded, giving
            // "referrer=utm_source%3Dx&ts=<millis>".
            String refVal = referrer.startsWith(PREF_KEY + "=")
                    ? referrer
                    : (PREF_KEY + "=" + referrer);
            // The value after the prefix is URL-encoded, so the tracking URL carries it as its
            // referrer parameter. The "&ts=" suffix is appended after encoding, so it stays a
            // separate query parameter.
            refVal = PREF_KEY + "=" + StringUtil.getUrlEncodedString(refVal.substring(PREF_KEY.length() + 1));
            refVal = refVal + "&ts=" + String.valueOf(System.currentTimeMillis());
            saveReferrer(context, refVal);
            Log.d(TAG, "InstallReceiver:" + refVal);
        }

        ActivityInfo receiverInfo = null;
        try {
            ComponentName component = new ComponentName(context, "com.ixrorio.hsp.referrer.InstallReceiver");
            // Looks up this class's own manifest entry by its fixed name; if the receiver is not
            // declared, the exception is swallowed and forwarding is skipped.
            receiverInfo = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            // not defined broadcast receiver
        }

        if (receiverInfo != null) {
            Log.d(TAG, "Forward INSTALL_REFERRER start!");
            Bundle metaData = receiverInfo.metaData;
            if (metaData != null) {
                Set<String> keys = metaData.keySet();
                if (keys != null) {
                    Iterator<String> keyIterator = keys.iterator();
                    if (keyIterator != null) {
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            // Each meta-data value is taken as the fully qualified name of a
                            // BroadcastReceiver, built with its no-argument constructor and given
                            // the original intent. A load or build failure is logged, and the
                            // remaining entries are still tried.
                            String forwardClassName = metaData.getString(key);
                            Log.d(TAG, "Forward INSTALL_REFERRER key=" + key + ", value=" + forwardClassName);
                            try {
                                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(forwardClassName).newInstance();
                                receiver.onReceive(context, intent);
                            } catch (InstantiationException e) {
                                Log.w(TAG, "Forward INSTALL_REFERRER error : " + e.toString());
                            } catch (IllegalAccessException e) {
                                Log.w(TAG, "Forward INSTALL_REFERRER error : " + e.toString());
                            } catch (ClassNotFoundException e) {
                                Log.w(TAG, "Forward INSTALL_REFERRER error : " + e.toString());
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "Forward INSTALL_REFERRER end!");
        }
    }

    /**
     * Reporting happens only through this listener: each later login calls sendData, which starts
     * its own thread.
     */
    public static void initialize(final Context context) {
        HSPCore.getInstance().addAfterLoginListener(new HSPCore.HSPAfterLoginListener() {
            @Override
            public void onAfterLogin() {
                Log.d(TAG, "ReferrerInfo onAfterLogin called.");
                sendData(context);
            }
        });
        Log.d(TAG, "ReferrerInfo initialize ended.");
    }

    private static void saveReferrer(Context context, String data) {
        SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(context);
        PreferenceUtil.savePreference(pref, PREF_KEY, data);
    }

    /**
     * Uses PreferenceUtil.clearPreferences on the whole package-named preferences rather than
     * removing only the referrer key.
     */
    static void clearReferrer(Context context) {
        SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(context);
        PreferenceUtil.clearPreferences(pref);
    }

    private static void sendData(final Context context) {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(context);
                String refVal = pref.getString(PREF_KEY, null);
                Log.d(TAG, "sendData " + PREF_KEY + " => " + refVal);
                if (refVal != null) {
                    try {
                        Log.d(TAG, "Marketing SDK " + PREF_KEY + " => " + refVal);
                        if (refVal != null) {
                            // Stripping "referrer=" leaves the encoded value plus its timestamp,
                            // e.g. "utm_source%3Dx&ts=<millis>", which is what the SDK receives.
                            final String properReferrer = refVal.replace(PREF_KEY + "=", "");
                            Log.d(TAG, "Marketing SDK Send " + PREF_KEY + " => " + properReferrer);
                            // An exception from getting the game activity is caught and logged,
                            // and the tracking request below still runs.
                            HSPCore.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ("HIGH".equalsIgnoreCase(HSPConfiguration.getInstance(context).getDebugLevel())) {
                                        MarketingSDK.getInstance().init(context, properReferrer, String.valueOf(HSPCore.getInstance().getMemberNo()), true);
                                    } else {
                                        MarketingSDK.getInstance().init(context, properReferrer, String.valueOf(HSPCore.getInstance().getMemberNo()), false);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "marketing SDK init error", e);
                    }

                    // The tracking query keeps the "referrer=" prefix and adds member number,
                    // device id and game number, plus the login user id for Kakao games.
                    refVal = refVal + "&sno=" + HSPCore.getInstance().getMemberNo();
                    refVal = refVal + "&deviceId=" + DeviceInfoUtil.getUdid(context, true);
                    refVal = refVal + "&gameNo=" + HSPCore.getInstance().getGameNo();
                    if (HSPServiceDomain.isKakaoGame()) {
                        refVal += "&kakaoNo=" + LoginService.getLoginService().getUserId();
                    }

                    String sendUrl = "https://tracking.example/hm?topic=_track.install&" + refVal;
                    Log.d(TAG, "sendData sendUrl => " + sendUrl);
                    HttpUtil.HttpResult httpResult = HttpUtil.queryRESTUrlWithGET(sendUrl, null, HttpUtil.ResponseType.STRING);
                    // Any other status keeps the stored value, so it is sent again after the next
                    // login.
                    if (httpResult.getStatusCode() == 200) {
                        clearReferrer(context);
                    }
                } else {
                    Log.d(TAG, "referrer is empty!!!!");
                }
            }
        }.start();
    }
}
