/*
 * Logs the member in with LINE, as a guest, or again with the sign-in already kept, and stores the
 * result in the AuthAdapterCore that initializeLogin builds and registers as LGAuth.
 * initializeLogin must run before any call that touches that core. Login work runs in submission
 * order on one worker thread, and each result reaches the listener from that thread through
 * succeed or fail. The login state (0 none, 1 LINE, 2 guest) chooses the path.
 */
package com.linecorp.lgcore.login;

import android.content.Context;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthAdapterModule;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreApplication;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.ext.LGAuth;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.FutureStatus;
import jp.line.android.sdk.model.AccessToken;

/**
 * Logs the member in with LINE or as a guest and keeps the sign-in in the AuthAdapterCore that
 * it registers as LGAuth. Results go to the listener from its own worker thread.
 */
public class LoginConfigure {
    private static final String TAG = "LoginConfigure";
    /**
     * Ten 365-day years in milliseconds, 315,360,000,000. The 10L literal makes the whole product
     * long, which it must be, since the value is far above the int maximum of about 2.1 billion.
     */
    private static final long GUEST_TOKEN_LIFETIME_MS = 10L * 365 * 24 * 3600 * 1000;

    private final Context context;
    private final LineSdkContext lineSdkContext;
    private final String appId;
    private final int connectionTimeout;
    /**
     * A single thread runs login tasks one at a time in submission order, and signIn's polling
     * blocks only this thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    @Nullable
    private LoginConfigureListener listener;
    @Nullable
    private AuthAdapterCore authAdapterCore;

    public LoginConfigure(Context context, LineSdkContext lineSdkContext, String appId, String phase,
            String loglevel, int connectionTimeout) {
        LGEnsure.logParams(TAG, "new LoginConfigure", "appId", appId, "phase", phase, "loglevel", loglevel);
        this.context = context;
        this.lineSdkContext = lineSdkContext;
        this.appId = appId;
        this.connectionTimeout = connectionTimeout;
    }

    public void setLoginConfigureListener(LoginConfigureListener listener) {
        this.listener = listener;
    }

    /** Builds the auth adapter on the game proxy of the login data's phase and saves its LGAuth. */
    public void initializeLogin() {
        LGCoreApplication app = LGResourceUtil.getApplication();
        LGAuth lgAuth = app.extendObjectGraph(new LGAuth.Module(),
                new AuthAdapterModule(LGCore.loadLoginData().serverAddress().LGPROXYSERVER_ADDRESS, connectionTimeout,
                        LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT, context, appId, LGCoreConstants.countryCode,
                        LGCoreConstants.languageCode)).daggerGet(LGAuth.class);
        app.save(LGAuth.class, lgAuth);
        authAdapterCore = lgAuth.getCore();
    }

    public AuthAdapterCore getAuthAdapterCore() {
        return authAdapterCore;
    }

    /** 0 none, 1 LINE, 2 guest. */
    public int getLoginState() {
        return authAdapterCore.getAuthorizationState();
    }

    /** Logs in again as the member kept on the device, renewing a LINE token that expires soon. */
    public void login() {
        // The state is read on the calling thread; a guest goes straight to guestLogin, which
        // reads it again on the worker.
        final int state = getLoginState();
        if (state == 2) {
            guestLogin();
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A LINE member whose core reports checkExpiresDate true is refreshed through the
                // LINE SDK. Any other LINE member succeeds with no network call, and state 0 or
                // any other value fails with LOGIN_FAIL_UNKNOWN.
                if (state == 1 && authAdapterCore.checkExpiresDate()) {
                    signIn(lineSdkContext.getAuthManager().refresh(null), 0);
                } else if (state == 1) {
                    succeed(true, 0);
                } else {
                    fail(LGCoreStatus.STAT_FAILURE, LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_UNKNOWN.getCode(), true, 0);
                }
            }
        });
    }

    public void lineLogin() {
        // reserved is 1 when the member is a guest at the time of the call, and it reaches the
        // listener as reservedValue on both success and failure.
        final int reserved = getLoginState() == 2 ? 1 : 0;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                signIn(lineSdkContext.getAuthManager().login(LGResourceUtil.getActivity(), null), reserved);
            }
        });
    }

    /** Logs in as the guest kept on the device, or as a new guest. */
    public void guestLogin() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Any state other than 2, a LINE sign-in included, is replaced by a new guest. The
                // mid is "t" plus the 32 hex digits of a UUID without its four dashes, 33
                // characters in all, and the random UUID tokens expire ten years from now.
                if (getLoginState() != 2) {
                    String mid = "t" + UUID.randomUUID().toString().replace("-", "");
                    authAdapterCore.setAuthInfo(mid, UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                            new Date(System.currentTimeMillis() + GUEST_TOKEN_LIFETIME_MS));
                }
                succeed(false, 0);
            }
        });
    }

    private void signIn(ApiRequestFuture<AccessToken> future, int reserved) {
        // Polls the future every 10 ms on the worker thread; an interrupt ends the wait and is
        // reported as STAT_FAILURE, and catching it clears the thread's interrupt flag.
        while (!future.isDone()) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                future = null;
                break;
            }
        }
        if (future == null || future.getStatus() != FutureStatus.SUCCESS) {
            Log.e(TAG, "LINE sign-in failed: " + future);
            // A canceled LINE sign-in maps to STAT_LOGIN_CANCEL and any other failure to
            // STAT_FAILURE, both with the A2A login message.
            fail(future != null && future.getStatus() == FutureStatus.CANCELED ? LGCoreStatus.STAT_LOGIN_CANCEL
                    : LGCoreStatus.STAT_FAILURE, LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_A2A_LOGIN.getCode(), true, reserved);
            return;
        }
        AccessToken token = future.getResponseObject();
        // token.expire goes to Date(long), so it is taken as milliseconds since the epoch.
        authAdapterCore.setAuthInfo(token.mid, token.accessToken, token.refreshToken, new Date(token.expire));
        succeed(true, reserved);
    }

    private void succeed(boolean isLine, int reserved) {
        // isLogin is true on every login result; success carries the encrypted verify info for
        // appId.
        listener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "", isLine, true, reserved,
                authAdapterCore.getEncryptVerifyInfo(appId), authAdapterCore);
    }

    private void fail(LGCoreStatus status, String message, boolean isLine, int reserved) {
        listener.onLoginAsyncComplete(status, message, isLine, true, reserved, "", authAdapterCore);
    }

    /**
     * Leaves the LINE SDK session and clears the stored info; guestLogout clears only the stored
     * info.
     */
    public void logout() {
        lineSdkContext.getAuthManager().logout();
        authAdapterCore.resetStoredAuthInfo();
    }

    public void lineLogout() {
        logout();
    }

    public void guestLogout() {
        authAdapterCore.resetStoredAuthInfo();
    }
}
