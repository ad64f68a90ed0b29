/*
 * Stand-in for the LINE SDK (not product code): the tokens of a LINE sign-in.
 */
package jp.line.android.sdk.model;

public class AccessToken {
    public final String mid;
    public final String accessToken;
    public final String refreshToken;
    /** when the access token expires, in ms since the epoch */
    public final long expire;

    public AccessToken(String mid, String accessToken, String refreshToken, long expire) {
        this.mid = mid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }
}
