/*
 * Stand-in for the LINE SDK (not product code): signs in the LINE account of this device (the
 * stand-in store's user named by the system property standin.line.mid, else its first user) and
 * keeps its tokens, as the LINE app would. A device without that account cancels the sign-in.
 */
package jp.line.android.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.api.Requests;
import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.model.AccessToken;
import standin.Store;

public class LineAuthManager {
    private static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;
    private final SharedPreferences prefs;

    public LineAuthManager(Context context) {
        this.prefs = context.getSharedPreferences("jp.line.android.sdk.standin", Context.MODE_PRIVATE);
    }

    public ApiRequestFuture<AccessToken> login(Activity activity, ApiRequestFutureListener<AccessToken> listener) {
        return Requests.run(new Callable<AccessToken>() {
            @Override
            public AccessToken call() throws Exception {
                Store store = Requests.store();
                String mid = System.getProperty("standin.line.mid", store.users.keySet().iterator().next());
                if (!store.users.containsKey(mid)) {
                    throw new CancellationException("no LINE account " + mid + " on this device");
                }
                return keep(issue(store, mid));
            }
        }, listener);
    }

    /** A new access token for the kept refresh token. */
    public ApiRequestFuture<AccessToken> refresh(ApiRequestFutureListener<AccessToken> listener) {
        return Requests.run(new Callable<AccessToken>() {
            @Override
            public AccessToken call() throws Exception {
                Store store = Requests.store();
                String mid = store.lineRefreshTokens.remove(prefs.getString("refreshToken", ""));
                if (mid == null) {
                    throw new LineSdkApiException(401, LineSdkApiError.SERVER_ERROR,
                            new LineSdkApiServerError(401, "unknown refresh token"));
                }
                return keep(issue(store, mid));
            }
        }, listener);
    }

    private static AccessToken issue(Store store, String mid) {
        String refresh = "refresh-" + UUID.randomUUID();
        store.lineRefreshTokens.put(refresh, mid);
        return new AccessToken(mid, store.lineSignIn(mid), refresh, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
    }

    private AccessToken keep(AccessToken token) {
        prefs.edit().putString("mid", token.mid).putString("accessToken", token.accessToken)
                .putString("refreshToken", token.refreshToken).putLong("expire", token.expire).commit();
        return token;
    }

    /** The kept sign-in, or null. */
    public AccessToken getAccessToken() {
        String token = prefs.getString("accessToken", null);
        return token == null ? null : new AccessToken(prefs.getString("mid", ""), token,
                prefs.getString("refreshToken", ""), prefs.getLong("expire", 0));
    }

    public void logout() {
        AccessToken token = getAccessToken();
        if (token != null) {
            try {
                Requests.store().lineTokens.remove(token.accessToken);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        prefs.edit().clear().commit();
    }
}
