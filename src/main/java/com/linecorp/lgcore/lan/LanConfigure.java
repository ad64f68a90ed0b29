/*
 * Configures the LINE notice library (LineNotice and LineNoticeConfig, both used through static
 * calls) and routes notice, board and app-info requests to it. The constructor writes the global
 * settings: debug flag, app id, phase, domain, locale, market, extras, resource path, timeout and
 * accepted hosts, so it runs before the other methods here. Callbacks are stored through
 * setLineNoticeCallback and handed to the library by each later get or show call. Board display
 * rebuilds a category-to-BoardInfo map, tunes the chosen entry, registers it with LineNoticeConfig
 * and then opens the board list or one document.
 */
package com.linecorp.lgcore.lan;

import android.content.Context;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import jp.naver.common.android.notice.AbstractLineNoticeListener;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeCallback;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardInfo;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.board.model.DocumentContent;
import jp.naver.common.android.notice.board.model.DocumentList;
import jp.naver.common.android.notice.commons.StringUtils;
import jp.naver.common.android.notice.model.LineNoticeDomain;
import jp.naver.common.android.notice.model.LineNoticePhase;
import jp.naver.common.android.notice.model.NoticeOption;
import jp.naver.common.android.notice.model.NotificationReadResult;
import jp.naver.common.android.notice.notification.model.UnifiedNotices;
import jp.naver.common.android.notice.res.NoticeLanguage;
import jp.naver.common.android.notice.util.NoticePreference;

public class LanConfigure {

    private static final String TAG = "LanConfigure";
    private final Context mContext;
    /**
     * Holds exactly the keys notice, terms and help once either setBoardInfo overload has run, and
     * is empty until then.
     */
    private Map<String, BoardInfo> boardInfoMap = new HashMap<String, BoardInfo>();

    /**
     * These callback fields start null and are filled only by setLineNoticeCallback; each get or
     * show method passes the current value, possibly still null, to the library.
     */
    @Nullable
    LineNoticeCallback<UnifiedNotices> mShowNoticeCallback;
    @Nullable
    LineNoticeCallback<UnifiedNotices> mNoticeCallback;
    @Nullable
    LineNoticeCallback<DocumentList> mBoardListCallback;
    @Nullable
    LineNoticeCallback<DocumentContent> mBoardContentCallback;
    @Nullable
    LineNoticeCallback<BoardNewCount> mBoardNewCountCallback;
    @Nullable
    LineNoticeCallback<AppInfoData> mAppInfoDataCallback;

    public LanConfigure(Context context,
                        String appId,
                        String phase,
                        String loglevel,
                        String whitelist) {

        this.mContext = context;

        Log.d(TAG, "context:" + context + ", appId:" + appId + ", phase:" + phase + ", logLevel:" + loglevel + " whitelist:" + whitelist);
        // Debug stays off only when phase is real and log level is none, both compared
        // case-insensitively. For example, phase real with log level debug turns it on, and so
        // does phase alpha with log level none. A null phase or loglevel throws
        // NullPointerException here.
        boolean isDebugMode = false;
        /** Debug mode is on for any phase other than real **/
        if (!phase.equalsIgnoreCase("real")) {
            isDebugMode = true;
        }
        /** Debug mode is also on when the log level is not NONE **/
        if (!loglevel.equalsIgnoreCase("none")) {
            Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
            isDebugMode = true;
            Log.d(TAG, "isDebugMode:" + isDebugMode);
        }
        Log.d(TAG, "setDebug:" + isDebugMode);
        LineNoticeConfig.setDebug(isDebugMode);

        // init runs after setDebug and before the other setters, so the debug flag is already in
        // place when the library initialises with the context.
        LineNotice.init(mContext);
        LineNoticeConfig.setAppId(appId);
        // Maps phase names one step up: dev to ALPHA and alpha to BETA, while real and sandbox map
        // to their own names. Any other value skips setPhase entirely.
        if (phase.equalsIgnoreCase("dev")) {
            LineNoticeConfig.setPhase(LineNoticePhase.ALPHA);
        } else if (phase.equalsIgnoreCase("alpha")) {
            LineNoticeConfig.setPhase(LineNoticePhase.BETA);
        } else if (phase.equalsIgnoreCase("real")) {
            LineNoticeConfig.setPhase(LineNoticePhase.REAL);
        } else if (phase.equalsIgnoreCase("sandbox")) {
            LineNoticeConfig.setPhase(LineNoticePhase.SANDBOX);
        }

        LineNoticeConfig.setDomain(LineNoticeDomain.LINE3RD);
        LineNoticeConfig.setLanguage(LGCoreConstants.languageCode);
        LineNoticeConfig.setCountry(LGCoreConstants.countryCode);

        // A blank or empty whitelist is only logged; otherwise it becomes the library user id,
        // which setLanUserId can later overwrite.
        if (StringUtils.isBlank(whitelist) || StringUtils.isEmpty(whitelist)) {
            Log.d(TAG, "setUserId:" + whitelist);
        } else {
            Log.d(TAG, "setUserId:" + whitelist);
            LineNoticeConfig.setUserId(whitelist);
        }

        LineNoticeConfig.setDefaultLanguage("en");
        LineNoticeConfig.setMarketCode("googleplay");

        HashMap<String, String> extraInfo = new HashMap<String, String>();
        // lanExtra is read from LGCoreUtil properties with an empty default and added only when
        // non-empty, but setExtras always runs, with an empty map in that case.
        String lanExtra = LGCoreUtil.getInstance().getProperty("lanExtra", "");
        if (!TextUtils.isEmpty(lanExtra)) {
            extraInfo.put("lanExtra", lanExtra);
            Log.d(TAG, "check extraInfo:" + extraInfo);
        }
        LineNoticeConfig.setExtras(extraInfo);

        LineNoticeConfig.setIsNewly(false);

        LineNoticeConfig.setResPath("assets/line_notice_resources/");
        Log.d(TAG, "resPath:" + LineNoticeConfig.getResPath());

        LineNoticeConfig.setNotificationOrientation(4);

        Log.d(TAG, "set ConnectionTimeout(" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT + ") to LAN.");
        LineNoticeConfig.setConnectionTimeout(LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);

        // CS proxy hosts
        LineNoticeConfig.addValidUserHost("cs.beta.example");
        LineNoticeConfig.addValidUserHost("cs-sandbox.example");

        // LAN web hosts
        LineNoticeConfig.addValidUserHost("lan-wap.example");
        LineNoticeConfig.addValidUserHost("lan-wap.alpha.example");
        LineNoticeConfig.addValidUserHost("lan-wap.beta.example");
        LineNoticeConfig.addValidUserHost("lan-wap-sandbox.example");

        // Board hosts
        LineNoticeConfig.addValidUserHost("game.example");
        LineNoticeConfig.addValidUserHost("game.alpha.example");
        LineNoticeConfig.addValidUserHost("game.beta.example");
    }

    public void setNoticeListener(AbstractLineNoticeListener abstractLineNoticeListener) {
        LineNotice.setNoticeListener(abstractLineNoticeListener);
    }

    /**
     * Replaces any user id set from the whitelist argument in the constructor.
     */
    public void setLanUserId(String mid) {
        LineNoticeConfig.setUserId(mid);
    }

    public void setLineNoticeCallback(LineNoticeCallback<UnifiedNotices> showNoticeCallback,
                                      LineNoticeCallback<UnifiedNotices> getNoticeCallback,
                                      LineNoticeCallback<DocumentList> boardListCallback,
                                      LineNoticeCallback<DocumentContent> boardContentCallback,
                                      LineNoticeCallback<BoardNewCount> boardNewCountCallback,
                                      LineNoticeCallback<AppInfoData> appInfoDataCallback
    ) {
        // Each argument is stored only when non-null, so passing null keeps the callback from an
        // earlier call; no field can be reset to null through this method.
        if (getNoticeCallback != null) {
            Log.d(TAG, "[setLineNoticeCallback] noticeCallback is setted. noticeCallback:" + getNoticeCallback);
            this.mNoticeCallback = getNoticeCallback;
        }

        if (showNoticeCallback != null) {
            Log.d(TAG, "[setShowLineNoticeCallback] showNoticeCallback is setted. showNoticeCallback:" + showNoticeCallback);
            this.mShowNoticeCallback = showNoticeCallback;
        }

        if (boardListCallback != null) {
            Log.d(TAG, "[setLineNoticeCallback] boardListCallback is setted");
            this.mBoardListCallback = boardListCallback;
        }

        if (boardContentCallback != null) {
            Log.d(TAG, "[setLineNoticeCallback] boardContentCallback is setted");
            this.mBoardContentCallback = boardContentCallback;
        }

        if (boardNewCountCallback != null) {
            Log.d(TAG, "[setLineNoticeCallback] boardNewCountCallback is setted");
            this.mBoardNewCountCallback = boardNewCountCallback;
        }

        if (appInfoDataCallback != null) {
            Log.d(TAG, "[setLineNoticeCallback] appInfoDataCallback is setted");
            this.mAppInfoDataCallback = appInfoDataCallback;
        }
    }

    public void getLAN(boolean requiredNetworkAuthentication) {
        Log.d(TAG, "getLAN - Start");
        // Uses mNoticeCallback, while showLAN uses mShowNoticeCallback; setLineNoticeCallback sets
        // the two separately.
        LineNotice.getNotices(requiredNetworkAuthentication, mNoticeCallback);
        Log.d(TAG, "getLAN - End");
    }

    public void getLANUseOption(boolean requiredNetworkAuthentication, NoticeOption option) {
        Log.d(TAG, "getLANUseOption - Start");
        LineNotice.getNotices(requiredNetworkAuthentication, option, mNoticeCallback);
        Log.d(TAG, "getLANUseOption - End");
    }

    public void showLAN(boolean requiredNetworkAuthentication) {
        Log.d(TAG, "showLAN - Start");
        Log.d(TAG, "showLAN - requestToServer:" + requiredNetworkAuthentication + ", mShowNoticeCallback:" + mShowNoticeCallback);
        LineNotice.showNotices(requiredNetworkAuthentication, mShowNoticeCallback);
        Log.d(TAG, "showLAN - End");
    }

    public void showLANUseOption(boolean requiredNetworkAuthentication, NoticeOption option) {
        Log.d(TAG, "showLANUseOption - Start. requestToServer:" + requiredNetworkAuthentication + ",mShowNoticeCallback:" + mShowNoticeCallback);
        LineNotice.showNotices(requiredNetworkAuthentication, option, mShowNoticeCallback);
        Log.d(TAG, "showLANUseOption - End");
    }

    public void deleteLANInfo() {
        Log.d(TAG, "deleteLANInfo - Start");
        // Removes three stored keys from NoticePreference; LineNoticeConfig values set in the
        // constructor stay as they are.
        NoticePreference.remove("notice_local_timestamp");
        NoticePreference.remove("notice_last_revision");
        NoticePreference.remove("white_list");
        Log.d(TAG, "deleteLANInfo - End");
    }

    public void setStartup(boolean changeToStartup) {
        LineNoticeConfig.setStartup(changeToStartup);
    }

    public void showBoardLAN(String category) {
        Log.d(TAG, "showBoardLAN - Start");

        // Order matters: setBoardInfo rebuilds the map with localized titles before setBoardConfig
        // reads the entry for category from it.
        setBoardInfo();
        setBoardConfig(category);
        showBoard(category);
        Log.d(TAG, "showBoardLAN - End");
    }

    public void showBoardLAN(String category, String id) {
        Log.d(TAG, "showBoardLAN with Id - Start. id:" + id);

        setBoardInfo();
        setBoardConfig(category);

        // An empty or null id opens the category's document list; otherwise the single document
        // with that id is opened.
        if (TextUtils.isEmpty(id)) {
            Log.d(TAG, "showBoardLAN without Id.");
            showBoard(category);
        } else {
            showBoard(category, id);
        }
        Log.d(TAG, "showBoardLAN with Id - End. id:" + id);
    }

    public void showBoardLANWithTitle(String category, String id, String title) {
        Log.d(TAG, "showBoardLANWithTitle - Start. id:" + id + ", title:" + title);

        // A non-empty title replaces the header of all three categories, not only the one being
        // shown.
        setBoardInfo(title);
        setBoardConfig(category);

        if (TextUtils.isEmpty(id)) {
            Log.d(TAG, "showBoardLAN without Id.");
            showBoard(category);
        } else {
            showBoard(category, id);
        }
        Log.d(TAG, "showBoardLANWithTitle - End. id:" + id + ", title:" + title);
    }

    /* ----------------------------
         *
         * Board Setting
         *
         * ---------------------------- */
    /* Board Display */
    private void showBoard(String category) {
        LineNotice.showBoard(category);
    }

    private void showBoard(String category, String id) {
        LineNotice.showBoardContent(category, id);
    }

    /**
     * Builds fresh BoardInfo objects for notice, terms and help, replacing any earlier map
     * entries. An empty or null title falls back to each category's localized NoticeLanguage
     * string; otherwise every entry gets the same given title.
     */
    public void setBoardInfo(String title) {
        // setting board info
        BoardInfo info1 = new BoardInfo();
        info1.category = "notice";
        info1.headerTitle = (TextUtils.isEmpty(title)) ? NoticeLanguage.getString("board_title_notice") : title;

        BoardInfo info2 = new BoardInfo();
        info2.category = "terms";
        info2.headerTitle = (TextUtils.isEmpty(title)) ? NoticeLanguage.getString("board_title_terms_service") : title;

        BoardInfo info3 = new BoardInfo();
        info3.category = "help";
        info3.headerTitle = (TextUtils.isEmpty(title)) ? NoticeLanguage.getString("board_title_help") : title;

        this.boardInfoMap.put("notice", info1);
        this.boardInfoMap.put("terms", info2);
        this.boardInfoMap.put("help", info3);
    }

    /**
     * Equivalent to setBoardInfo with an empty title: every header comes from NoticeLanguage.
     */
    private void setBoardInfo() {
        // setting board info
        BoardInfo info1 = new BoardInfo();
        info1.category = "notice";
        info1.headerTitle = NoticeLanguage.getString("board_title_notice");

        BoardInfo info2 = new BoardInfo();
        info2.category = "terms";
        info2.headerTitle = NoticeLanguage.getString("board_title_terms_service");

        BoardInfo info3 = new BoardInfo();
        info3.category = "help";
        info3.headerTitle = NoticeLanguage.getString("board_title_help");

        this.boardInfoMap.put("notice", info1);
        this.boardInfoMap.put("terms", info2);
        this.boardInfoMap.put("help", info3);
    }

    /**
     * category must be one of the map keys notice, terms or help; for any other value get returns
     * null and the first field write throws NullPointerException. The entry is changed in place,
     * then registered with LineNoticeConfig along with a board new-count cache interval of 30.
     */
    private void setBoardConfig(String category) {
        // setting board configurations
        BoardInfo info = this.boardInfoMap.get(category);
        info.listSize = 20;
        info.newMarkTerm = 3;
        info.includeBody = false;
        info.pcView = false;

        long cacheInterval = 30;
        LineNoticeConfig.setBoardNewCountCacheInterval(cacheInterval);
        LineNoticeConfig.setBoardInfo(info);
    }

    /**
     * The result goes to mBoardNewCountCallback; unlike showBoardLAN, no board info is set up
     * here.
     */
    public void getBoardNewArticleCount(String category) {
        LineNotice.getBoardNewCount(category, mBoardNewCountCallback);
    }

    /**
     * lastSequence is passed through unchanged, and results arrive on mBoardListCallback.
     */
    public void getBoardList(String category, long lastSequence) {
        LineNotice.getBoardList(category, lastSequence, mBoardListCallback);
    }

    public void getBoardContent(String category, String documentSequence) {
        LineNotice.getBoardContent(category, documentSequence, mBoardContentCallback);
    }

    private void setAppInfoConfig(String intervalStr) {
        // An empty string gives 60; otherwise the string must parse as a long. For example, "120"
        // gives 120, while "abc" throws NumberFormatException before getAppInfo reaches the
        // library.
        long interval = StringUtils.isEmpty(intervalStr) ? 60l : Long.parseLong(intervalStr);
        LineNoticeConfig.setAppInfoCacheInterval(interval);
    }

    public void getAppInfo(String inputIntervalStr) {
        // The cache interval is set on every call before the request, so each getAppInfo call
        // replaces the previous interval.
        setAppInfoConfig(inputIntervalStr);
        LineNotice.getAppInfo(mAppInfoDataCallback);
    }

    public void setNoticeReadConfirm(long id, NotificationReadResult result) {
        // Only OK uses the one-argument onReadNotification; every other result, including null, is
        // passed along with the id.
        if (NotificationReadResult.OK == result) {
            LineNotice.onReadNotification(id);
        } else {
            LineNotice.onReadNotification(id, result);
        }
    }

    /**
     * Overrides the language set from LGCoreConstants.languageCode in the constructor.
     */
    public void setLANLanguageCode(String languageCode) {
        LineNoticeConfig.setLanguage(languageCode);
    }

    public void clearAppInfoData() {
        LineNoticeConfig.clearAppInfoData();
    }

    public boolean isWhiteListUser() {
        return LineNotice.isWhitelistUser();
    }
}
