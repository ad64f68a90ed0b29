package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.model.LGLoginData;

import org.json.JSONObject;

/**
 * The game's listener for what LGCore reports: each call gives the command, its status, the
 * error ({"code", "message"} or {}) and the result data.
 */
public interface LGCoreListener {
    /**
     * Login reports with LGLoginData instead of the error/result JSON pair that every other
     * callback gets.
     */
    void onGameStart(int command, int status, LGLoginData data);

    void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData);

    void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData);

    void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData);

    void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData);

    void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData);

    void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData);
}
