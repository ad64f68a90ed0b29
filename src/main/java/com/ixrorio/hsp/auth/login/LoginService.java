/*
 * Runs the platform login as one blocking sequence on a worker thread and posts the result to the
 * UI thread. The steps are: load the launching info, check its state, get the IdP account, let the
 * game adjust the profile, then call the login API. Alerts that the reply asks for are shown on
 * the UI thread while the worker waits on a MutexLock, so the steps keep their order. A successful
 * login stores the account id in this singleton and the provider in preferences, and a later login
 * with a null provider uses that provider. map reuses the account step to link the logged-in
 * member to another IdP.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPApi;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.toastgame.hsp.auth.linelogin.LineLoginUtil;

import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * The platform login: the launching info and its state, the IdP's account (LINE through the game
 * SDK, the device for the others), the platform's member, and the alerts the server asks for.
 */
public final class LoginService {
    private static final String TAG = "LoginService";
    /**
     * Preference key that holds the idp string of the last successful login; lastProvider reads it
     * back.
     */
    private static final String LAST_PROVIDER = "last.login.oauthprovider";
    private static final LoginService instance = new LoginService();

    /**
     * Written by the login worker and read from other threads, hence volatile. It is set only once
     * a login has succeeded.
     */
    @Nullable
    private volatile String userId;

    private LoginService() {
    }

    public static LoginService getLoginService() {
        return instance;
    }

    /** The member's id at the IdP of the last login (LINE mid, or the device for the others). */
    @Nullable
    public String getUserId() {
        return userId;
    }

    /** Logs in on a worker; the callback runs on the UI thread. A null provider logs in again as the last one. */
    public void login(final Activity activity, @Nullable final HSPOAuthProvider provider, final HSPCore.HSPLoginCB callback) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                final HSPResult result = login(activity, provider);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The playable flag is read when the callback runs, from whatever
                            // launching info is loaded at that moment.
                            callback.onLogin(result, LncInfoManager.isPlayable());
                        }
                    }
                });
            }
        });
    }

    @Nullable
    private static HSPOAuthProvider lastProvider() {
        // Matches the stored idp against each provider's getIdp. An empty or unknown value gives
        // null.
        String idp = PreferenceUtil.getPreferences().getString(LAST_PROVIDER, "");
        for (HSPOAuthProvider p : HSPOAuthProvider.values()) {
            if (p.getIdp().equals(idp)) {
                return p;
            }
        }
        return null;
    }

    private HSPResult login(Activity activity, @Nullable HSPOAuthProvider asked) {
        HSPCore core = HSPCore.getInstance();
        boolean auto = asked == null;
        HSPOAuthProvider provider = auto ? lastProvider() : asked;
        if (provider == null) {
            // With no stored provider, an automatic login fails before any network call.
            return HSPResult.getResult(HSPApi.DOMAIN, HSPResult.NOT_EXIST_AUTH_DATA);
        }
        // Reloading here means every login acts on fresh launching info. A failed load ends the
        // login with that load's own result.
        HSPResult result = LncInfoManager.load();
        if (!result.isSuccess()) {
            return result;
        }
        if (!LncInfoManager.checkState(activity)) {
            // A refused state becomes a login failure whose code comes from the launching state.
            // For example, state "08" gives 0x2005.
            return HSPResult.getResult(HSPApi.DOMAIN, core.getServiceProperties().getLaunchingState().getResultCode());
        }
        // Slots: [0] the IdP user id sent to the server, [1] the nickname, [2] the profile image
        // URL. account fills them.
        String[] account = new String[3];
        result = account(activity, provider, account);
        if (!result.isSuccess()) {
            return result;
        }
        HSPCore.HSPLoginProfile profile = new HSPCore.HSPLoginProfile(account[1], account[2]);
        // The handler runs before the parameters are built, so any change it makes to the profile
        // is what the server receives.
        if (core.getLoginProfileHandler() != null) {
            core.getLoginProfileHandler().onSetLoginProfile(profile);
        }
        Map<String, String> params = idpParams(provider.getIdp(), account[0]);
        params.put("nickname", profile.getNickname());
        params.put("profileImageUrl", profile.getProfileImageUrl());
        params.put("auto", String.valueOf(auto));
        JSONObject[] member = new JSONObject[1];
        result = HSPApi.call("login", params, member);
        if (!result.isSuccess()) {
            // Only an automatic login whose stored account the server cannot find shows the
            // auto-login alert. A login the member asked for just returns the error.
            if (auto && result.getCode() == HSPResult.CANNOT_FOUND_ACCOUNT) {
                MutexLock lock = MutexLock.createLock();
                show(activity, lock, new AutoLoginErrorAlertRunnable(activity, lock));
            }
            return result;
        }
        if (member[0].optBoolean("punished")) {
            MutexLock lock = MutexLock.createLock();
            // The member is set only for as long as the punished alert is shown, and is cleared
            // before the banned result is returned.
            core.setMember(member[0]);
            show(activity, lock, new PunishedAlertRunnable(activity, lock));
            core.setMember(null);
            return HSPResult.getResult(HSPApi.DOMAIN, HSPResult.ID_WAS_BANNED);
        }
        // optString gives an empty string when there is no message, and then no alert is shown.
        String message = member[0].optString("message");
        if (message.length() > 0) {
            MutexLock lock = MutexLock.createLock();
            show(activity, lock, new MessageAlertRunnable(activity, message, lock));
        }
        // Reached only after every earlier step succeeded. Saving the provider lets a later
        // null-provider login reuse it.
        userId = account[0];
        PreferenceUtil.savePreference(PreferenceUtil.getPreferences(), LAST_PROVIDER, provider.getIdp());
        core.loggedIn(member[0]);
        BridgeToast.showToast(activity);
        // When the launching address was not https, the login has already completed but reports
        // UNSECURE_LAUNCHING with a detail code. isSuccess is therefore false for the caller.
        return LncInfoManager.isSecure() ? HSPResult.getSuccessResult(HSPApi.DOMAIN)
                : HSPResult.getResult(HSPApi.DOMAIN, HSPResult.UNSECURE_LAUNCHING, HSPResult.UNSECURE_LAUNCHING_DETAIL,
                        "The launching info came over an unsecure connection.");
    }

    /** Shows an alert on the UI thread and waits until the member closes it. */
    private static void show(Activity activity, MutexLock lock, Runnable alert) {
        // The alert is given the same lock, and the worker waits in lock.lock. This must not run
        // on the UI thread, where the alert itself is queued.
        activity.runOnUiThread(alert);
        lock.lock();
    }

    private static Map<String, String> idpParams(String idp, String account) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("idp", idp);
        params.put("idpUserId", account);
        return params;
    }

    /**
     * The IdP's account: [0] the LINE access token or the device id, [1] nickname, [2] picture.
     */
    private static HSPResult account(Activity activity, HSPOAuthProvider provider, String[] account) {
        // Nickname and picture default to empty strings, and the server gets those unless the IdP
        // login fills them.
        account[1] = "";
        account[2] = "";
        // LINE and GUEST both go through LineLoginUtil, and the boolean tells it whether this is a
        // LINE login. LINE returns that result as is. A GUEST login that succeeds falls through
        // and uses the device id.
        if (provider == HSPOAuthProvider.LINE || provider == HSPOAuthProvider.GUEST) {
            HSPResult result = LineLoginUtil.login(activity, provider == HSPOAuthProvider.LINE, account);
            if (!result.isSuccess() || provider == HSPOAuthProvider.LINE) {
                return result;
            }
        }
        // Every other provider, and a GUEST login that succeeded, uses the device UDID as the IdP
        // user id.
        account[0] = DeviceInfoUtil.getUdid(ResourceUtil.getContext());
        return HSPResult.getSuccessResult(HSPApi.DOMAIN);
    }

    /** Maps the logged-in member to the IdP's account, on a worker; the callback runs on the UI thread. */
    public void map(final Activity activity, final HSPMappingType type, final boolean overwrite,
            final HSPCore.HSPReMappingAndMemberNoCB callback) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                HSPResult result;
                long prev = -1;
                String[] account = new String[3];
                // Only LINE, GOOGLE and FACEBOOK can be mapped. Any other type fails with
                // INVALID_ARGUMENT without contacting an IdP.
                HSPOAuthProvider provider = type == HSPMappingType.LINE ? HSPOAuthProvider.LINE
                        : type == HSPMappingType.GOOGLE ? HSPOAuthProvider.GOOGLE
                        : type == HSPMappingType.FACEBOOK ? HSPOAuthProvider.FACEBOOK : null;
                if (provider == null) {
                    result = HSPResult.getResult(HSPApi.DOMAIN, HSPResult.INVALID_ARGUMENT);
                } else if ((result = account(activity, provider, account)).isSuccess()) {
                    Map<String, String> params = idpParams(provider.getIdp(), account[0]);
                    params.put("overwrite", String.valueOf(overwrite));
                    JSONObject[] data = new JSONObject[1];
                    result = HSPApi.call("mapping", params, data);
                    // prevMemberNo stays -1 unless the mapping reply names one.
                    prev = data[0].optLong("prevMemberNo", -1);
                }
                Log.i(TAG, "map " + type + " -> " + result);
                final HSPResult r = result;
                final long p = prev;
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Receives the result and the previous member number. The number is -1
                        // when none was returned or the mapping call never ran.
                        callback.onIdpIDMap(r, p);
                    }
                });
            }
        });
    }
}
