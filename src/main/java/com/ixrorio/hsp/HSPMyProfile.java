package com.ixrorio.hsp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrorio.hsp.core.HSPApi;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.server.HSPImageService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The logged-in member's own profile, which it may change. Each change reported tells the change
 * listeners.
 */
public class HSPMyProfile {
    private static final List<HSPChangeMyProfileListener> listeners = new CopyOnWriteArrayList<HSPChangeMyProfileListener>();
    private final JSONObject profile;

    public interface HSPLoadMyProfileCB {
        void onMyProfileLoad(HSPMyProfile profile, HSPResult result);
    }

    public interface HSPReportNicknameCB {
        void onReport(HSPResult result);
    }

    public interface HSPReportTodayWordsCB {
        void onReport(HSPResult result);
    }

    public interface HSPUploadProfileImageCB {
        void onUpload(HSPResult result);
    }

    public interface HSPDeleteProfileImageCB {
        void onDelete(HSPResult result);
    }

    public interface HSPChangeMyProfileListener {
        void onMyProfileAllPropertiesChange();

        void onMyProfileNicknameChange(String nickname);

        void onMyProfileTodayWordsChange(String todayWords);

        void onMyProfileImageChange(Bitmap image);

        void onMyProfilePhoneNoChange(String phoneNo);

        void onMyProfileBirthDateChange(int birthDate);

        void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender);

        void onMyProfileIdpIDChange();

        void onMyProfileGameUserDataChange(String gameUserData);

        void onMyProfileExposeOnlineChange(boolean expose);

        void onMyProfileExposeAgeChange(boolean expose);

        void onMyProfileExposeGenderChange(boolean expose);

        void onMyProfileExposeIdpIDChange();

        void onMyProfileUseAddressBookChange(boolean use);
    }

    private HSPMyProfile(JSONObject profile) {
        this.profile = profile;
    }

    public static void addMyProfileChangeListener(HSPChangeMyProfileListener listener) {
        listeners.add(listener);
    }

    public static void loadMyProfile(final HSPLoadMyProfileCB callback) {
        HSPApi.call("profile/my", HSPCore.getInstance().memberParams(), new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                callback.onMyProfileLoad(result.isSuccess() ? new HSPMyProfile(data) : null, result);
            }
        });
    }

    public long getMemberNo() {
        return profile.optLong("memberNo");
    }

    public String getIxrorioID() {
        return profile.optString("memberId");
    }

    public String getNickname() {
        return profile.optString("nickname");
    }

    public void reportNickname(final String nickname, final HSPReportNicknameCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("nickname", nickname);
        HSPApi.call("profile/nickname", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                if (callback != null) {
                    callback.onReport(result);
                }
                if (result.isSuccess()) {
                    for (HSPChangeMyProfileListener l : listeners) {
                        l.onMyProfileNicknameChange(nickname);
                    }
                }
            }
        });
    }

    public void reportTodayWords(final String todayWords, final HSPReportTodayWordsCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("todayWords", todayWords);
        HSPApi.call("profile/todayWords", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                if (callback != null) {
                    callback.onReport(result);
                }
                if (result.isSuccess()) {
                    for (HSPChangeMyProfileListener l : listeners) {
                        l.onMyProfileTodayWordsChange(todayWords);
                    }
                }
            }
        });
    }

    /** Makes the picture at the path the member's photo. */
    public void reportMyProfileImage(String path, HSPUploadProfileImageCB callback) {
        uploadImageFromPath(path, callback);
    }

    /** Uploads the picture at the path as the member's photo. */
    public void uploadImageFromPath(String path, final HSPUploadProfileImageCB callback) {
        final Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            if (callback != null) {
                callback.onUpload(HSPResult.getResult("PHOTOSERVICE", HSPResult.INVALID_PARAMETER));
            }
            return;
        }
        HSPImageService.uploadUserPhoto(getMemberNo(), 1, image, new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, int reqId, Object param) {
                if (callback != null) {
                    callback.onUpload(result);
                }
                if (result.isSuccess()) {
                    for (HSPChangeMyProfileListener l : listeners) {
                        l.onMyProfileImageChange(image);
                    }
                }
            }
        });
    }

    public void deleteProfileImage(final HSPDeleteProfileImageCB callback) {
        HSPImageService.deleteUserPhoto(getMemberNo(), 1, new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, int reqId, Object param) {
                if (callback != null) {
                    callback.onDelete(result);
                }
                if (result.isSuccess()) {
                    for (HSPChangeMyProfileListener l : listeners) {
                        l.onMyProfileImageChange(null);
                    }
                }
            }
        });
    }
}
