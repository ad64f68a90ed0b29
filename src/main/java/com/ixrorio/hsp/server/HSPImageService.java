package com.ixrorio.hsp.server;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 이미지 관련 서버 요청을 처리합니다.
 *
 */
public final class HSPImageService {
    private static final String TAG = "HSPImageService";

    /**
     * The private constructor blocks instantiation; all members are static.
     */
    private HSPImageService() {
        // static 메소드만 있는 class 의 constructor 는 호출 할수 없도록 함.
    }

    /**
     * 해당 유저의 프로필 이미지를 다운로드 받기 위한 URL을 구성한다.
     * @param targetUserNo 프로필 이미지를 다운로드 받기 원하는 UserNo. 0인 경우 내 이미지 파일을 의미.
     * @param slotNo 프로필 슬롯번호. 0인 경우 기본 슬롯.
     * @param requestThumbnail 썸네일 형태로 요청하는지에 대해 선언한다.
     * @return URL String
     */
    public static String getUserPhotoUrl(long targetUserNo, int slotNo, boolean requestThumbnail) {
        // Each URL builder returns null when the server URL from LncInfoManager is empty. Callers
        // treat an empty URL as error 61446.
        String photoServerUrl = LncInfoManager.getPhotoServerUrl();
        String resultUrl = null;

        if (TextUtils.isEmpty(photoServerUrl)) {
            return resultUrl;
        }

        long memberNo = HSPCore.getInstance().getMemberNo();

        //입력받은 memberNo가 없다면 현재 로그인된 사용자 번호를 설정한다.
        if (targetUserNo == 0L) {
            targetUserNo = memberNo;
        }

        //입력받은 slotNo가 없다면 1로 설정한다.
        if (slotNo == 0) {
            slotNo = 1;
        }

        StringBuilder photoUrlSb = new StringBuilder(photoServerUrl);
        photoUrlSb.append("/hsp1_1");
        photoUrlSb.append("/profiles/");
        photoUrlSb.append(targetUserNo);
        photoUrlSb.append("/slots/");
        photoUrlSb.append(slotNo);
        photoUrlSb.append("/photo");
        // The photo URL carries no auth ticket, unlike the meta-info, upload and attach URLs.
        photoUrlSb.append("?thumbnail=");
        photoUrlSb.append(Boolean.toString(requestThumbnail));
        photoUrlSb.append("&userNo=");
        photoUrlSb.append(memberNo);

        resultUrl = photoUrlSb.toString();

        return resultUrl;
    }

    /**
     * 해당 유저의 업로드된 모든 프로필 이미지 정보를 가져오기 위한 URL을 구성한다.<br/>
     *
     * @param targetUserNo 프로필 이미지를 다운로드 받기 원하는 UserNo. 0인 경우 내 이미지 파일을 의미.
     * @return URL String
     */
    public static String getUserPhotoMetaInfoUrl(long targetUserNo) {
        String photoServerUrl = LncInfoManager.getPhotoServerUrl();
        String resultUrl = null;

        if (TextUtils.isEmpty(photoServerUrl)) {
            return resultUrl;
        }

        long memberNo = HSPCore.getInstance().getMemberNo();

        //입력받은 memberNo가 없다면 현재 로그인된 사용자 번호를 설정한다.
        if (targetUserNo == 0L) {
            targetUserNo = memberNo;
        }

        StringBuilder photoUrlSb = new StringBuilder(photoServerUrl);
        photoUrlSb.append("/hsp1_1");
        photoUrlSb.append("/profiles/");
        photoUrlSb.append(targetUserNo);
        photoUrlSb.append("/slots");
        photoUrlSb.append("?auth=");

        // The ticket is URL-encoded because it is placed in a query string.
        String ticket = HSPCore.getInstance().getTicket();
        photoUrlSb.append(StringUtil.getUrlEncodedString(ticket));

        photoUrlSb.append("&userNo=");
        photoUrlSb.append(memberNo);

        resultUrl = photoUrlSb.toString();

        return resultUrl;
    }

    /**
     * 해당 유저의 프로필 이미지 파일을 업로드하기 위한 URL을 구성한다.
     * @param targetUserNo 프로필 이미지를 업로드 하기 원하는 UserNo. 0인 경우 내 이미지 파일을 의미.
     * @param slotNo 프로필 슬롯번호. 0인 경우 기본 슬롯.
     * @return URL String
     */
    private static String getUserPhotoUploadUrl(long targetUserNo, int slotNo) {
        String photoServerUrl = LncInfoManager.getPhotoServerUrl();
        String resultUrl = null;

        if (TextUtils.isEmpty(photoServerUrl)) {
            return resultUrl;
        }

        long memberNo = HSPCore.getInstance().getMemberNo();

        //입력받은 memberNo가 없다면 현재 로그인된 사용자 번호를 설정한다.
        if (targetUserNo == 0L) {
            targetUserNo = memberNo;
        }

        //입력받은 slotNo가 없다면 1로 설정한다.
        if (slotNo == 0) {
            slotNo = 1;
        }

        StringBuilder photoUrlSb = new StringBuilder(photoServerUrl);
        photoUrlSb.append("/hsp1_1");
        photoUrlSb.append("/profiles/");
        photoUrlSb.append(targetUserNo);
        photoUrlSb.append("/slots/");
        photoUrlSb.append(slotNo);
        photoUrlSb.append("?auth=");

        String ticket = HSPCore.getInstance().getTicket();
        photoUrlSb.append(StringUtil.getUrlEncodedString(ticket));

        photoUrlSb.append("&userNo=");
        photoUrlSb.append(memberNo);

        // Only the upload/delete URL carries gameNo and serviceDomain. Upload and delete share
        // this URL and differ only in HTTP method.
        photoUrlSb.append("&gameNo=");
        photoUrlSb.append(HSPCore.getInstance().getGameNo());

        photoUrlSb.append("&serviceDomain=");
        photoUrlSb.append(HSPServiceDomain.getServiceDomain());

        resultUrl = photoUrlSb.toString();

        return resultUrl;
    }

    /**
     * 이미지 메시지의 리사이즈 이미지를 다운로드 받기 위한 URL을 구성한다.
     *
     * @param sourceImageUrl 원본 이미지의 url
     * @param width 리사이즈된 이미지의 가로 픽셀값
     * @param height 리사이즈된 이미지의 세로 픽셀값
     * @return URL String
     */

    private static String getResizeImageMessageUrl(String sourceImageUrl, int width, int height) {
        String imageResizeServerUrl = LncInfoManager.getImageResizeServerUrl();
        String resultUrl = null;

        if (TextUtils.isEmpty(imageResizeServerUrl)) {
            return resultUrl;
        }

        StringBuilder imageResizeUrlSb = new StringBuilder(imageResizeServerUrl);
        // The source URL is URL-encoded because it is nested inside this URL's query string.
        imageResizeUrlSb.append("@?src=");
        imageResizeUrlSb.append(StringUtil.getUrlEncodedString(sourceImageUrl));
        imageResizeUrlSb.append("&width=");
        imageResizeUrlSb.append(width);
        imageResizeUrlSb.append("&height=");
        imageResizeUrlSb.append(height);
        imageResizeUrlSb.append("&opt=8");

        resultUrl = imageResizeUrlSb.toString();

        return resultUrl;
    }

    /**
     * 이미지 메시지 전송을 위한 URL 구성
     *
     * @param targetUserNo 전송 대상 UserNo. 0인 경우 현재 로그인된 사용자.
     * @return URL String
     */
    private static String getImageMessageSendUrl(long targetUserNo) {
        String photoServerUrl = LncInfoManager.getPhotoServerUrl();
        String resultUrl = null;

        if (TextUtils.isEmpty(photoServerUrl)) {
            return resultUrl;
        }

        long memberNo = HSPCore.getInstance().getMemberNo();

        //입력받은 memberNo가 없다면 현재 로그인된 사용자 번호를 설정한다.
        if (targetUserNo == 0L) {
            targetUserNo = memberNo;
        }

        StringBuilder photoUrlSb = new StringBuilder(photoServerUrl);
        photoUrlSb.append("/hsp1_1");
        photoUrlSb.append("/profiles/");
        photoUrlSb.append(targetUserNo);
        photoUrlSb.append("/attach");
        photoUrlSb.append("?auth=");

        String ticket = HSPCore.getInstance().getTicket();
        photoUrlSb.append(StringUtil.getUrlEncodedString(ticket));

        photoUrlSb.append("&userNo=");
        photoUrlSb.append(memberNo);

        resultUrl = photoUrlSb.toString();

        return resultUrl;
    }

    /**
     * 아이콘 다운로드 URL을 구성한다. <br />
     *
     * @param iconSubUrl 아이콘에 대한 url Path 정보
     * @return Icon URL
     */
    private static String getIconUrl(String iconSubUrl) {
        String imageServerUrl = LncInfoManager.getImageServerUrl();
        String resultUrl = null;

        if (TextUtils.isEmpty(imageServerUrl)) {
            return resultUrl;
        }

        StringBuilder imageUrlSb = new StringBuilder(imageServerUrl);
        // iconSubUrl is appended directly with no separator, so it must begin with whatever
        // separator the image server URL needs.
        imageUrlSb.append(iconSubUrl);

        resultUrl = imageUrlSb.toString();

        return resultUrl;
    }

    /**
     * 사용자의 프로파일 사진 이미지를 다운로드 요청한다.
     *
     * 만약 cachePhotoNo 값을 0보다 크게 줬다면, 그 값을 If-None-Match 헤더로 보내 사진의 변경 여부를 검사한다. <br />
     * 만약 변경이 없다면 responseCode 값이 HTTP Response code 304에 해당하는 값일 것이다. <br/>
     *
     * @param targetUserNo 프로필 사진을 다운로드 받기를 원하는 사용자 번호. 0인 경우 현재 로그인된 사용자.
     * @param slotNo         프로필 슬롯번호. 0인 경우 기본 슬롯.
     * @param requestThumbnail 썸네일 형태로 요청하는지에 대해 선언한다.
     * @param cachePhotoNo 캐쉬된 사진번호. 0이면 이 값은 유효하지 않다.
     * @param eventHandler {@link HSPResult}를 받는 Handler.
     */
    public static void downloadUserPhoto(long targetUserNo, int slotNo, boolean requestThumbnail
            , long cachePhotoNo, HSPHttpResHandler eventHandler) {
        String requestUrl = getUserPhotoUrl(targetUserNo, slotNo, requestThumbnail);

        if (TextUtils.isEmpty(requestUrl)) {
            HSPResult invalidParameterError = HSPResult.getResult("PHOTOSERVICE", HSPResult.SERVER_URL_MISSING);
            HandlerDelegator.delegateEventHolder(eventHandler, null, invalidParameterError);
            return;
        }

        List<NameValuePair> extraHttpHeader = null;

        // cachePhotoNo is sent as an If-None-Match header only when positive. With 0 or a negative
        // value the request is unconditional, and a 304 response becomes possible only when it is
        // sent.
        if (cachePhotoNo > 0) {
            extraHttpHeader = new LinkedList<NameValuePair>();
            NameValuePair ifNoneMatch = new BasicNameValuePair("If-None-Match", Long.toString(cachePhotoNo));
            extraHttpHeader.add(ifNoneMatch);
        }
        HttpManager.requestGetWithHeader(requestUrl, extraHttpHeader, HttpUtil.ResponseType.BITMAP, null, eventHandler);
    }

    /**
     * 사용자 프로파일 사진 이미지를 업로드 요청한다.
     * @param targetUserNo 업로드를 원하는 사용자 번호. 0인 경우 지금 현재 로그인된 사용자의 참조 값이다.
     * @param slotNo 프로필 슬롯번호. 0인 경우 기본 슬롯.
     * @param uploadBitmap 업로드를 원하는 Bitmap. 이 함수의 내부에서 PNG 로 변환되어 저장된다.
     * @param eventHandler {@link HSPResult}를 받는 Handler.
     */
    public static void uploadUserPhoto(long targetUserNo, int slotNo, Bitmap uploadBitmap, HSPHttpResHandler eventHandler) {

        String requestUrl = getUserPhotoUploadUrl(targetUserNo, slotNo);

        if (TextUtils.isEmpty(requestUrl)) {
            HSPResult invalidParameterError = HSPResult.getResult("PHOTOSERVICE", HSPResult.SERVER_URL_MISSING);
            HandlerDelegator.delegateEventHolder(eventHandler, null, invalidParameterError);
            return;
        }

        // A null bitmap yields a null entity, and the POST goes out with no body.
        HttpEntity fileUploadEntity = getHttpEntity(uploadBitmap);
        HttpManager.requestPost(requestUrl, HttpUtil.ResponseType.NONE, fileUploadEntity, null, eventHandler);
    }

    /**
     * 업로드된 사용자 프로파일 사진 이미지를 삭제한다.
     * @param targetUserNo 삭제를 원하는 사용자 번호. 0인 경우 현재 로그인된 사용자에 대한 참조 값
     * @param slotNo 프로필 슬롯번호. 0인 경우 기본 슬롯.
     * @param eventHandler {@link HSPResult}를 받는 Handler.
     */
    public static void deleteUserPhoto(long targetUserNo, int slotNo, HSPHttpResHandler eventHandler) {
        String requestUrl = getUserPhotoUploadUrl(targetUserNo, slotNo);

        if (TextUtils.isEmpty(requestUrl)) {
            HSPResult invalidParameterError = HSPResult.getResult("PHOTOSERVICE", HSPResult.SERVER_URL_MISSING);
            HandlerDelegator.delegateEventHolder(eventHandler, null, invalidParameterError);
            return;
        }

        HttpManager.requestDelete(requestUrl, HttpUtil.ResponseType.NONE, null, eventHandler);
    }

    public static void downloadImage(String imageUrl, HSPHttpResHandler eventHandler) {
        // An empty image URL is rejected with ICONSERVICE 4099, which is different from the 61446
        // used when a server URL is missing.
        if (TextUtils.isEmpty(imageUrl)) {
            HSPResult invalidParameterError = HSPResult.getResult("ICONSERVICE", HSPResult.INVALID_PARAMETER);
            HandlerDelegator.delegateEventHolder(eventHandler, null, invalidParameterError);
        } else {
            List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
            // The header format is "ANDROID/<gameVersion>/<OS release>/<gameNo>", as in the
            // example on the last line. The "/" + + gameNo part is a unary plus on the int, so it
            // still concatenates as a number.
            String obsHeader = "ANDROID/"
                    + HSPCore.getInstance().getGameVersion()
                    + "/"
                    + Build.VERSION.RELEASE
                    + "/" +
                    + HSPCore.getInstance().getGameNo(); // ex: ANDROID/1.4.17-beta2/2.3.3/7002
            headerParams.add(new BasicNameValuePair("X-OBS-Client", obsHeader));
            Log.d(TAG, "GET Image Header: " + headerParams);
            HttpManager.requestGet(imageUrl, HttpUtil.ResponseType.BITMAP, headerParams, eventHandler);
        }

    }

    /**
     * 이미지 메시지 리사이즈 이미지를 다운로드 요청한다.
     *
     * @param sourceImageUrl 원본 이미지의 url <br />
     * @param width 리사이즈된 이미지의 가로 픽셀값
     * @param height 리사이즈된 이미지의 세로 픽셀값
     * @param eventHandler {@link Bitmap}를 받는 Handler.
     */
    public static void downloadResizeImageMessage(String sourceImageUrl, int width, int height, HSPHttpResHandler eventHandler) {
        String requestUrl = getResizeImageMessageUrl(sourceImageUrl, width, height);

        if (TextUtils.isEmpty(requestUrl)) {
            HSPResult invalidParameterError = HSPResult.getResult("MASHUP", HSPResult.SERVER_URL_MISSING);
            HandlerDelegator.delegateEventHolder(eventHandler, null, invalidParameterError);
            return;
        }


        HttpManager.requestGet(requestUrl, HttpUtil.ResponseType.BITMAP, null, eventHandler);
    }

    /**
     * 이미지 메시지 전송을 요청한다.
     * @param targetUserNo 업로드를 원하는 사용자 번호. 0인 경우 지금 현재 로그인된 사용자의 참조 값이다.
     * @param uploadBitmap 업로드를 원하는 Bitmap. 이 함수의 내부에서 PNG 로 변환되어 저장된다.
     * @param eventHandler 응답 문자열을 받는 Handler.
     */
    public static void sendImageMessage(long targetUserNo, Bitmap uploadBitmap, HSPHttpResHandler eventHandler) {
        String requestUrl = getImageMessageSendUrl(targetUserNo);

        if (TextUtils.isEmpty(requestUrl)) {
            HSPResult invalidParameterError = HSPResult.getResult("MASHUP", HSPResult.SERVER_URL_MISSING);
            HandlerDelegator.delegateEventHolder(eventHandler, null, invalidParameterError);
            return;
        }

        // 요청 파라미터를 준비한다.
        HttpEntity fileUploadEntity = getHttpEntity(uploadBitmap);

        // 요청을 수행한다.
        HttpManager.requestPost(requestUrl, HttpUtil.ResponseType.STRING, fileUploadEntity, null, eventHandler);
    }

    /**
     * 아이콘을 다운로드 요청한다.
     * @param iconSubUrl 아이콘에 대한 url Path 정보
     * @param eventHandler {@link Bitmap}를 받는 Handler.
     */
    public static void downloadIcon(String iconSubUrl, HSPHttpResHandler eventHandler) {

        // An empty sub-path gives 4099, while a missing image server URL gives 61446. Both are
        // delivered through the handler rather than thrown.
        if (TextUtils.isEmpty(iconSubUrl)) {
            HSPResult invalidParameterError = HSPResult.getResult("ICONSERVICE", HSPResult.INVALID_PARAMETER);
            HandlerDelegator.delegateEventHolder(eventHandler, null, invalidParameterError);
            return;
        } else {
            String requestUrl = getIconUrl(iconSubUrl);

            if (TextUtils.isEmpty(requestUrl)) {
                HSPResult invalidParameterError = HSPResult.getResult("ICONSERVICE", HSPResult.SERVER_URL_MISSING);
                HandlerDelegator.delegateEventHolder(eventHandler, null, invalidParameterError);
                return;
            }

            HttpManager.requestGet(requestUrl, HttpUtil.ResponseType.BITMAP, null, eventHandler);
        }
    }

    private static HttpEntity getHttpEntity(Bitmap uploadBitmap) {
        MultipartEntity fileUploadEntity = null;

        if(null != uploadBitmap) {
            fileUploadEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 50 has no effect on the output.
            uploadBitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
            byte[] data = bos.toByteArray();

            String extension = "png";
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Formatter fileNamePart = new Formatter();
            // Both the part name and the file name are "<currentTimeMillis>.png", for example
            // "1700000000000.png".
            fileNamePart.format("%d.%s", System.currentTimeMillis(), extension);
            Log.d(TAG, "Upload Attach change Image File Name: " + fileNamePart);
            ByteArrayBody fileBody = new ByteArrayBody(data, mimeType, fileNamePart.toString());
            fileUploadEntity.addPart(fileNamePart.toString(), fileBody);
        }

        return fileUploadEntity;
    }
}
