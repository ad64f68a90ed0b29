/*
 * Stand-in for the LINE notice SDK (not product code): its settings. The stand-in uses the user id
 * (for the whitelist) and the board shown; the rest is kept as given, but for the valid user hosts
 * and the app info clearing, which it keeps nothing of.
 */
package jp.naver.common.android.notice;

import java.util.HashMap;

import jp.naver.common.android.notice.board.model.BoardInfo;
import jp.naver.common.android.notice.model.LineNoticeDomain;
import jp.naver.common.android.notice.model.LineNoticePhase;

public final class LineNoticeConfig {
    static boolean debug;
    static String appId;
    static LineNoticePhase phase;
    static LineNoticeDomain domain;
    static String language = "en";
    static String country;
    static String userId;
    static String defaultLanguage;
    static String marketCode;
    static HashMap<String, String> extras = new HashMap<String, String>();
    static boolean isNewly;
    static String resPath;
    static int notificationOrientation;
    static int connectionTimeout;
    static boolean startup = true;
    static long boardNewCountCacheInterval;
    static long appInfoCacheInterval;
    static BoardInfo boardInfo;

    private LineNoticeConfig() {
    }

    public static void setDebug(boolean debug) {
        LineNoticeConfig.debug = debug;
    }

    public static void setAppId(String appId) {
        LineNoticeConfig.appId = appId;
    }

    public static void setPhase(LineNoticePhase phase) {
        LineNoticeConfig.phase = phase;
    }

    public static void setDomain(LineNoticeDomain domain) {
        LineNoticeConfig.domain = domain;
    }

    public static void setLanguage(String language) {
        LineNoticeConfig.language = language;
    }

    public static void setCountry(String country) {
        LineNoticeConfig.country = country;
    }

    public static void setUserId(String userId) {
        LineNoticeConfig.userId = userId;
    }

    public static void setDefaultLanguage(String defaultLanguage) {
        LineNoticeConfig.defaultLanguage = defaultLanguage;
    }

    public static void setMarketCode(String marketCode) {
        LineNoticeConfig.marketCode = marketCode;
    }

    public static void setExtras(HashMap<String, String> extras) {
        LineNoticeConfig.extras = extras;
    }

    public static void setIsNewly(boolean isNewly) {
        LineNoticeConfig.isNewly = isNewly;
    }

    public static void setResPath(String resPath) {
        LineNoticeConfig.resPath = resPath;
    }

    public static String getResPath() {
        return resPath;
    }

    public static void setNotificationOrientation(int orientation) {
        LineNoticeConfig.notificationOrientation = orientation;
    }

    public static void setConnectionTimeout(int timeout) {
        LineNoticeConfig.connectionTimeout = timeout;
    }

    public static void addValidUserHost(String host) {
    }

    public static void setStartup(boolean startup) {
        LineNoticeConfig.startup = startup;
    }

    public static void setBoardNewCountCacheInterval(long interval) {
        LineNoticeConfig.boardNewCountCacheInterval = interval;
    }

    public static void setBoardInfo(BoardInfo info) {
        LineNoticeConfig.boardInfo = info;
    }

    public static void setAppInfoCacheInterval(long interval) {
        LineNoticeConfig.appInfoCacheInterval = interval;
    }

    public static void clearAppInfoData() {
    }
}
