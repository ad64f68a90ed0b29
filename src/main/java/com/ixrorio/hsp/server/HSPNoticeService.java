/*
 * Asks the notice server how many notices are unread for this game. The query is built from the
 * stored notice timestamp, the UTC time zone string, the game number and a fixed "ANDROID" OS
 * type. The response body comes back as a string through the caller's handler, and a missing
 * server URL is reported to that handler without sending any request.
 */
package com.ixrorio.hsp.server;

import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.util.TimeZoneUtil;
import com.ixrorio.hsp.util.TimestampUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 공지사항 관련 서버 요청을 처리합니다.
 */
public final class HSPNoticeService {
    private static final String TAG = "HSPNoticeService";

	private HSPNoticeService() {
	}

	/**
     * 읽게될 새로운 공지사항의 수를 요청한다.
     *
     * Notice 서버로 요청하여 읽지 않은 공지사항의 개수를 응답받습니다.
     * 마지막 요청 시간(timestamp)은 {@link TimestampUtil} 로 관리합니다.
     *
     * @param eventHandler 공지사항 갯수를 요청한 이후의 응답값을 처리할 Handler
     */
    public static void requestNewNoticeCount(HSPHttpResHandler eventHandler) {
        Log.i(TAG, "requestNewNoticeCount");
        String noticeURL = LncInfoManager.getNoticeServerUrl();

        if (TextUtils.isEmpty(noticeURL)) {
            HSPResult invalidParameterError = HSPResult.getResult("NOTICESERVICE", HSPResult.SERVER_URL_MISSING);
            HandlerDelegator.delegateEventHolder(eventHandler, null, invalidParameterError);
            return;
        }

        int gameNo = HSPCore.getInstance().getGameNo();
        // The timestamp is only read here; this method does not store a new one after the request.
        String time = TimestampUtil.loadNoticeTimeStamp();
        String timezone = TimeZoneUtil.getUTCTimeZoneString();

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("gameNo", Integer.toString(gameNo));
        paramMap.put("time", time);
        paramMap.put("osType", "ANDROID");
        paramMap.put("timezone", timezone);

        // The parameters come from a HashMap, so their order in the query is not fixed.
        String requestURL = StringUtil.makeRequestURLString(noticeURL + "/notReadCnt.nhn",  paramMap);
        HttpManager.requestGet(requestURL, HttpUtil.ResponseType.STRING, null, eventHandler);
    }
}
