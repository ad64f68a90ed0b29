/*
 * Keeps one auto-login token in the preferences under "auto.login.token". Saving a token stores
 * it, saving null removes the key, and loading wraps the stored token in AuthData, or gives null
 * when the key is absent.
 */
package com.ixrorio.hspls.api;

import com.ixrorio.hsp.util.PreferenceUtil;

import javax.annotation.Nullable;

/**
 * The login the device keeps for the next automatic login.
 */
public final class AuthDataManager {
    private AuthDataManager() {
    }

    /**
     * An immutable holder that only this package can build, so callers obtain it only from
     * loadLoginAuthDataNeo.
     */
    public static final class AuthData {
        private final String autoLoginToken;

        AuthData(String autoLoginToken) {
            this.autoLoginToken = autoLoginToken;
        }

        public String getAutoLoginToken() {
            return autoLoginToken;
        }
    }

    /** The kept login, or null without one. */
    @Nullable
    public static AuthData loadLoginAuthDataNeo() {
        String token = PreferenceUtil.getPreferences().getString("auto.login.token", null);
        return token != null ? new AuthData(token) : null;
    }

    public static void saveLoginAuthData(@Nullable String autoLoginToken) {
        if (autoLoginToken == null) {
            // Removing the key, rather than storing an empty value, makes the next load return
            // null instead of an AuthData.
            PreferenceUtil.getPreferences().edit().remove("auto.login.token").commit();
        } else {
            PreferenceUtil.savePreference(PreferenceUtil.getPreferences(), "auto.login.token", autoLoginToken);
        }
    }
}
