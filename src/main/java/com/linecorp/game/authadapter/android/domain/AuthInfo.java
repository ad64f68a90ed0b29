package com.linecorp.game.authadapter.android.domain;

import com.google.auto.value.AutoValue;

/**
 * A LINE sign-in: the member id, its tokens and when the access token expires.
 */
@AutoValue
public abstract class AuthInfo {
    /**
     * AutoValue takes the values in the order the getters are declared, so reordering the getters
     * changes where each argument lands.
     */
    public static AuthInfo create(String mid, String accessToken, String refreshToken, long expiresDate) {
        return new AutoValue_AuthInfo(mid, accessToken, refreshToken, expiresDate);
    }

    public abstract String getMid();

    public abstract String getAccessToken();

    public abstract String getRefreshToken();

    public abstract long getExpiresDate();
}
