/*
 * Holds back login until two earlier results are in: the anti-cheat check and the emergency
 * notice, which report through the static setState in either order. createInstance replaces the
 * single current manager, and start stores the login, its type and the listener. Each setState
 * records one status. Once both statuses and a login are present, the login is taken and cleared
 * under the lock and then acted on outside it. dispose drops the current manager, so any report
 * that arrives afterwards is ignored.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.login.LGLogin;

import org.json.JSONObject;

import javax.annotation.Nullable;

/**
 * Starts a login once both checks before it have answered: the anti-cheat check (source 0) found
 * nothing and the emergency notice (source 1) let the game on. A notice that asks to refresh the
 * app restarts the game instead. Other outcomes are reported by LGCore itself.
 */
public final class LGCoreLoginStateManager {
    private static final String TAG = "LGCoreLoginStateManager";
    @Nullable
    private static LGCoreLoginStateManager current;

    @Nullable
    private LGLogin lgLogin;
    /**
     * UNKNOWN makes record call login() with no argument instead of choosing LINE or not.
     */
    private LGLoginType type = LGLoginType.UNKNOWN;
    @Nullable
    private LGCoreListener listener;
    @Nullable
    private Integer litmusStatus;
    @Nullable
    private Integer lanStatus;
    private JSONObject lanError = new JSONObject();

    private LGCoreLoginStateManager() {
    }

    public static synchronized LGCoreLoginStateManager createInstance() {
        current = new LGCoreLoginStateManager();
        return current;
    }

    public synchronized void start(LGLogin lgLogin, LGLoginType type, LGCoreListener listener) {
        this.lgLogin = lgLogin;
        this.type = type;
        this.listener = listener;
    }

    /**
     * @param source 0 for the anti-cheat check, 1 for the emergency notice
     */
    public static void setState(int source, int coreCmd, int status, JSONObject errJson) {
        LGCoreLoginStateManager m;
        synchronized (LGCoreLoginStateManager.class) {
            // The manager is read under the class lock, but record runs outside it, so a login
            // started from record does not hold the class lock.
            m = current;
        }
        if (m != null) {
            m.record(source, coreCmd, status, errJson);
        }
    }

    private void record(int source, int coreCmd, int status, JSONObject errJson) {
        LGLogin login;
        synchronized (this) {
            // Every source other than 0 is treated as the notice and also replaces lanError.
            if (source == 0) {
                litmusStatus = status;
            } else {
                lanStatus = status;
                lanError = errJson;
            }
            Log.d(TAG, "cmd:" + coreCmd + " litmus:" + litmusStatus + " lan:" + lanStatus);
            // Reports that arrive before start, or before the other check has answered, are kept
            // and simply wait here.
            if (litmusStatus == null || lanStatus == null || lgLogin == null) {
                return;
            }
            login = lgLogin;
            lgLogin = null; // one login per start
        }
        // The login has already been cleared at this point. A cheating result (codes 12 to 15)
        // therefore drops it, and nothing retries until start is called again.
        if (!LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode().equals(litmusStatus)) {
            return;
        }
        if (LGCoreStatus.STAT_SUCCESS.getCode().equals(lanStatus)) {
            // coreCmd comes from whichever report completed the pair. Only when that is lead-line
            // login (201) does the lead flow run instead of a normal login.
            if (coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode()) {
                login.leadLineLogin();
            } else if (type == LGLoginType.UNKNOWN) {
                login.login();
            } else {
                login.login(type == LGLoginType.LINE);
            }
        } else if (LGCoreStatus.STAT_REFRESH_APP_INFO.getCode().equals(lanStatus)
                || LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode().equals(lanStatus)) {
            // Only codes 22 and 23 restart the game; any other notice status, such as maintenance
            // (21), does nothing here.
            LGCore.setRestart(true);
            listener.onGameRestart(coreCmd, lanStatus, lanError, new JSONObject());
        }
    }

    public static synchronized void dispose() {
        current = null;
    }
}
