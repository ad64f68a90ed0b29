/*
 * Connects the platform login to LGCore. login and requestLeadLineLogin start an LGCore call on
 * the UI thread and then block their own thread until a result comes back through the bridge
 * listener. A callback for a login command fills the single static Pending and releases its lock.
 * Each callback, whether it is a login or not, is then passed on to the listener the game
 * registered. If no result arrives within 60 seconds, the wait ends with TIME_OUT. Because the
 * callers block, they must run off the UI thread, since the result is delivered by work queued on
 * that thread.
 */
package com.toastgame.hsp.auth.linelogin;

import android.app.Activity;

import com.ixrorio.hsp.HSPCallback;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.util.LGCoreUtil;

import javax.annotation.Nullable;

import jp.line.android.sdk.model.Profile;

import org.json.JSONObject;

/**
 * The platform's way to the game SDK (LGCore): it creates the core, logs the member in to it for
 * LINE and guest logins, and hands the game's listener every LGCore result.
 */
public final class LineLoginUtil {
    private static final String TAG = "LineLoginUtil";
    /**
     * Upper bound in milliseconds that await waits for a login result.
     */
    private static final long LOGIN_TIMEOUT_MS = 60000;
    /**
     * Passed unchanged to LGCore.createInstance as its timeout argument.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Set from any thread and read inside the bridge callbacks, so each callback copies it to a
     * local before the null check and the call.
     */
    @Nullable
    private static volatile LGCoreListener gameListener;
    /**
     * At most one login waits at a time. await replaces it, and finish clears it.
     */
    @Nullable
    private static volatile Pending pending;

    /** A login waiting for its LGCore result. */
    private static final class Pending {
        final MutexLock lock = MutexLock.createLock();
        /**
         * Written by the thread that runs finish and read by the waiting thread after the lock is
         * released, hence volatile.
         */
        volatile HSPResult result;
        volatile LGLoginData data;
    }

    private LineLoginUtil() {
    }

    /** The game SDK, or null before the first LINE or guest login. */
    @Nullable
    public static LGCoreAPI getLineCore() {
        return LGCore.getInstance();
    }

    public static void setLGCoreListener(LGCoreListener listener) {
        gameListener = listener;
    }

    /**
     * Plain login, lead LINE login and init are the commands whose results end a waiting login;
     * results of other commands are only passed on to the game.
     */
    private static boolean isLogin(int command) {
        return command == LGCoreCommand.CMD_LOGIN.getCode() || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode()
                || command == LGCoreCommand.CMD_INIT.getCode();
    }

    private static void finish(HSPResult result, @Nullable LGLoginData data) {
        // Reads the field once so that a concurrent await cannot swap the object between the null
        // check and the use.
        Pending p = pending;
        if (p != null) {
            // Clearing the field before the unlock means a later result, for example a pause after
            // the start, cannot overwrite a login that has already finished.
            pending = null;
            p.result = result;
            p.data = data;
            // The result and data are set before the unlock, so the waiting thread sees them once
            // it is released.
            p.lock.unlock();
        }
    }

    private static void failed(int command, int status, JSONObject errJson) {
        if (isLogin(command)) {
            // Only a cancel status maps to IDP_LOGIN_CANCELED; every other status of a login
            // command maps to IDP_LOGIN_FAILED, with the error JSON as the detail.
            finish(HSPResult.getResult("HSPSERVICE", status == LGCoreStatus.STAT_LOGIN_CANCEL.getCode()
                    ? HSPResult.IDP_LOGIN_CANCELED : HSPResult.IDP_LOGIN_FAILED, errJson.toString()), null);
        }
    }

    /**
     * Listener given to LGCore. It settles the waiting login first and then forwards the call, so
     * the waiting thread is released even if the game's listener throws.
     */
    private static final LGCoreListener bridge = new LGCoreListener() {
        public void onGameStart(int command, int status, LGLoginData data) {
            if (isLogin(command)) {
                finish(HSPResult.getSuccessResult("HSPSERVICE"), data);
            }
            LGCoreListener game = gameListener;
            if (game != null) {
                game.onGameStart(command, status, data);
            }
        }

        public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) {
            failed(command, status, errJson);
            LGCoreListener game = gameListener;
            if (game != null) {
                game.onGamePause(command, status, errJson, rstData);
            }
        }

        public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData) {
            // A resume ends the login as failed only for an invalid login state; other resume
            // statuses of a login command leave the wait running.
            if (status == LGCoreStatus.STAT_INVALID_LOGIN_STATE.getCode()) {
                failed(command, status, errJson);
            }
            LGCoreListener game = gameListener;
            if (game != null) {
                game.onGameResume(command, status, errJson, rstData);
            }
        }

        public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) {
            failed(command, status, errJson);
            LGCoreListener game = gameListener;
            if (game != null) {
                game.onGameRestart(command, status, errJson, rstData);
            }
        }

        public void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData) {
            failed(command, status, errJson);
            LGCoreListener game = gameListener;
            if (game != null) {
                game.onGameExit(command, status, errJson, rstData);
            }
        }

        // Billing and notice results never touch a waiting login; they are only forwarded.
        public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData) {
            LGCoreListener game = gameListener;
            if (game != null) {
                game.onInAppBillingResult(command, status, errJson, rstData);
            }
        }

        public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) {
            LGCoreListener game = gameListener;
            if (game != null) {
                game.onNoticeResult(command, status, errJson, rstData);
            }
        }
    };

    /** Runs the LGCore call on the UI thread and waits, off it, for the login it starts. */
    private static Pending await(final Runnable call) {
        // Pending is published before the call is posted, so a result that arrives quickly still
        // finds it.
        Pending p = new Pending();
        pending = p;
        UiThreadUtil.runOnUiThread(call);
        // Blocks this thread, so await must not run on the UI thread that has to execute call.
        p.lock.lock(LOGIN_TIMEOUT_MS);
        // A null result means finish never ran. Clearing pending stops a late result from filling
        // a wait that has already given up, and TIME_OUT becomes the answer.
        if (p.result == null) {
            pending = null;
            p.result = HSPResult.getResult("HSPSERVICE", HSPResult.TIME_OUT);
        }
        return p;
    }

    /**
     * Logs the member in to the game SDK, with LINE or as a guest, creating the SDK first. Run it
     * off the UI thread.
     *
     * @param account filled with the LINE access token, the display name and the picture
     */
    public static HSPResult login(final Activity activity, final boolean isLine, String[] account) {
        Pending p = await(new Runnable() {
            @Override
            public void run() {
                // Properties are loaded before appId is read on the next lines, because
                // getProperty sees only what is loaded and would otherwise give "".
                LGCoreUtil.getInstance().loadProperties(activity.getAssets());
                HSPConfiguration config = HSPConfiguration.getInstance(activity);
                // The sender id is used only when push is enabled. Push disabled or a missing item
                // both become "".
                String gcm = config.isUsePush() ? config.getConfigurationItem("HSP_GCM_SENDER_ID") : null;
                // LGCore is created again on each login with the bridge as its listener, so it is
                // the bridge that hands the result back to await.
                LGCore.createInstance(activity, LGCoreUtil.getInstance().getProperty("appId", ""), TIMEOUT, "",
                        gcm != null ? gcm : "", bridge).loginWithoutView(activity, isLine);
            }
        });
        Log.i(TAG, "login(" + (isLine ? "LINE" : "guest") + "): " + p.result);
        // account needs at least three slots and is written only on success; a null profile leaves
        // name and picture as "".
        if (p.result.isSuccess()) {
            account[0] = p.data.accessToken();
            Profile profile = p.data.profile();
            account[1] = profile != null ? profile.displayName : "";
            account[2] = profile != null ? profile.pictureUrl : "";
        }
        return p.result;
    }

    /**
     * Moves the guest to LINE in the game SDK (it asks the member first), then maps the platform
     * member to that LINE account. The callback runs on the UI thread.
     */
    public static void requestLeadLineLogin(final HSPCallback.HSPResultCB callback) {
        // Runs on the pool because await blocks until LGCore answers from the UI thread.
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ResourceUtil.getActivity();
                final LGCoreAPI core = getLineCore();
                // With no LGCore yet there is nothing to wait for, and p stays null, which leads
                // to NOT_LOGGED_IN below.
                final Pending p = core == null ? null : await(new Runnable() {
                    @Override
                    public void run() {
                        core.leadLineLogin(activity);
                    }
                });
                // Mapping happens only after the lead login succeeded; its callback answers the
                // caller, so the return skips the failure path.
                if (p != null && p.result.isSuccess()) {
                    HSPCore.getInstance().requestMappingToAccount(HSPMappingType.LINE, false,
                            new HSPCore.HSPReMappingAndMemberNoCB() {
                                @Override
                                public void onIdpIDMap(HSPResult result, long prevMemberNo) {
                                    callback.onResult(result);
                                }
                            });
                    return;
                }
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null p means no core existed; otherwise the failed, cancelled or
                        // timed-out result of the lead login is passed on.
                        callback.onResult(p != null ? p.result : HSPResult.getResult("HSPSERVICE", HSPResult.NOT_LOGGED_IN));
                    }
                });
            }
        });
    }
}
