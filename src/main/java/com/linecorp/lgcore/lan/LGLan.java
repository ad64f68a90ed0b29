/*
 * Shows and fetches the game's LAN notices and boards through LanConfigure, and passes notice
 * results and board failures to one LGLanListener. initialize must run first, because it stores
 * the listener and registers the show and get callbacks, and the listener is used with no null
 * check. Each show or get call records its LGCoreCommand in a volatile field before it starts the
 * request. The matching callback reads that field, so a result is reported with the latest command
 * of its kind.
 */
package com.linecorp.lgcore.lan;

import com.google.gson.Gson;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;
import com.linecorp.lgcore.listener.LGLanListener;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.util.LGResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import javax.annotation.Nullable;

import jp.naver.common.android.notice.LineNoticeCallback;
import jp.naver.common.android.notice.model.NoticeOption;
import jp.naver.common.android.notice.model.NotificationReadResult;
import jp.naver.common.android.notice.notification.model.UnifiedNotices;

/**
 * The LINE notices (LAN) of the game over LanConfigure. Each notice answer goes to the listener
 * with the command that asked for it: a maintenance or force-update notice gives that status (a
 * whitelisted member passes maintenance), a failed request STAT_FAILURE, else STAT_SUCCESS.
 */
public class LGLan {
    private static final String TAG = "LGLan";
    private static final Gson gson = new Gson();

    private final LanConfigure lanConfigure;
    @Nullable
    private LGLanListener listener;
    /**
     * showNotice and showNoticeUseOption write this before the request, and the show callback
     * reads it; volatile makes the latest write visible on the callback's thread. With two show
     * requests in flight, both answers carry the second request's commands.
     */
    private volatile LGCoreCommand showCmd = LGCoreCommand.CMD_LAN;
    private volatile LGLanCommand showLanCmd = LGLanCommand.LGShowNotice;
    /**
     * Same pattern for getNotice; get answers always use LGGetNotice as their LAN command.
     */
    private volatile LGCoreCommand getCmd = LGCoreCommand.CMD_LAN;

    public LGLan(String appId, String phase, String loglevel, String whitelist) {
        // Uses the current activity as the context, or the application context when no activity is
        // known.
        lanConfigure = new LanConfigure(LGResourceUtil.getActivity() != null ? LGResourceUtil.getActivity()
                : LGResourceUtil.getContext(), appId, phase, loglevel, whitelist);
    }

    public void initialize(LGLanListener lanListener) {
        this.listener = lanListener;
        lanConfigure.setLineNoticeCallback(new LineNoticeCallback<UnifiedNotices>() {
            @Override
            public void onResult(boolean isSuccess, UnifiedNotices result) {
                report(showCmd, showLanCmd, isSuccess, result);
            }
        }, new LineNoticeCallback<UnifiedNotices>() {
            @Override
            public void onResult(boolean isSuccess, UnifiedNotices result) {
                report(getCmd, LGLanCommand.LGGetNotice, isSuccess, result);
            }
        }, null, null, null, null);
    }

    /**
     * Status comes from scanning the notices in order. A forceupdate notice stops the scan and
     * wins, while maintenance keeps scanning, so [maintenance, forceupdate] and [forceupdate,
     * maintenance] both end as STAT_FORCE_UPDATE. With only other types, status stays STAT_SUCCESS
     * and msg stays null.
     */
    private void report(LGCoreCommand coreCmd, LGLanCommand lanCmd, boolean isSuccess, @Nullable UnifiedNotices notices) {
        LGCoreStatus status = LGCoreStatus.STAT_SUCCESS;
        LGCoreErrorMsg msg = null;
        // A null notice set counts as a failure even when isSuccess is true.
        if (!isSuccess || notices == null) {
            status = LGCoreStatus.STAT_FAILURE;
            msg = LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL;
        } else {
            for (UnifiedNotices.Notice n : notices.notices) {
                if ("forceupdate".equals(n.type)) {
                    status = LGCoreStatus.STAT_FORCE_UPDATE;
                    msg = LGCoreErrorMsg.LGCORE_ERROR_MSG_FORCE_UPDATE;
                    break;
                }
                if ("maintenance".equals(n.type)) {
                    boolean white = lanConfigure.isWhiteListUser();
                    status = white ? LGCoreStatus.STAT_WHITE_LIST_USER : LGCoreStatus.STAT_MAINTENANCE;
                    msg = white ? LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_WHITELIST : LGCoreErrorMsg.LGCORE_ERROR_MSG_MAINTENANCE;
                }
            }
        }
        JSONObject errJson = new JSONObject();
        JSONObject rstData = new JSONObject();
        try {
            // errJson stays {} when msg is null, and that happens only on STAT_SUCCESS.
            if (msg != null) {
                errJson.put("code", status.getCode());
                errJson.put("message", msg.getCode());
            }
            if (notices != null) {
                // Gson serializes the notices and they are parsed back into an org.json object, so
                // the listener gets the whole notice set as rstData; it stays {} when notices is
                // null.
                rstData = new JSONObject(gson.toJson(notices));
            }
        } catch (JSONException e) {
            // On this exception the listener still gets whatever was put before it.
            Log.e(TAG, "could not build the result", e);
        }
        Log.d(TAG, coreCmd + " " + lanCmd + " -> " + status);
        listener.onResultFromLan(coreCmd, status, lanCmd, errJson, rstData);
    }

    /** Shows the notices of the types in the options, such as {"options":"0,1"}. */
    public void showNoticeUseOption(LGCoreCommand coreCmd, String optionsJson, boolean requestToServer) throws JSONException {
        showCmd = coreCmd;
        showLanCmd = LGLanCommand.LGShowNoticeWithOption;
        // The command fields are set before parsing, so malformed JSON or a missing "options" key
        // throws JSONException with those fields changed and no request sent.
        lanConfigure.showLANUseOption(requestToServer, new NoticeOption(new JSONObject(optionsJson).getString("options")));
    }

    public void showNotice(LGCoreCommand coreCmd, boolean requestToServer) {
        showCmd = coreCmd;
        showLanCmd = LGLanCommand.LGShowNotice;
        lanConfigure.showLAN(requestToServer);
    }

    public void getNotice(LGCoreCommand coreCmd, boolean requestToServer) {
        getCmd = coreCmd;
        lanConfigure.getLAN(requestToServer);
    }

    public void showBoard(LGLanBoardModel board) {
        try {
            // Only a RuntimeException thrown during the call is reported here; a board that is
            // shown produces no listener call from this class.
            lanConfigure.showBoardLAN(board.category(), board.id());
        } catch (RuntimeException e) {
            boardFailed(e);
        }
    }

    public void showBoardWithTermId(LGLanBoardModel board) {
        try {
            lanConfigure.showBoardLANWithTitle(board.category(), board.id(), board.title());
        } catch (RuntimeException e) {
            boardFailed(e);
        }
    }

    /**
     * Both board methods report through here as CMD_LAN with LGShowBoard; String.valueOf turns a
     * null exception message into "null".
     */
    private void boardFailed(RuntimeException e) {
        Log.e(TAG, "board failed", e);
        JSONObject errJson = new JSONObject();
        try {
            errJson.put("code", LGCoreStatus.STAT_FAILURE.getCode());
            errJson.put("message", String.valueOf(e.getMessage()));
        } catch (JSONException je) {
            Log.e(TAG, "could not build the error", je);
        }
        listener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGShowBoard,
                errJson, new JSONObject());
    }

    public void setNoticeReadConfirm(LGLanReadConfirmModel confirm) {
        lanConfigure.setNoticeReadConfirm(confirm.noticeId(), NotificationReadResult.valueOf(confirm.result()));
    }

    /** The startup notices have been shown. */
    public void setNoticeStartup() {
        lanConfigure.setStartup(false);
    }

    public void setLanUserID(String mid) {
        lanConfigure.setLanUserId(mid);
    }

    public void setLANLanguageCode(String languageCode) {
        lanConfigure.setLANLanguageCode(languageCode);
    }
}
