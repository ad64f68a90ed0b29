/*
 * Wraps the JSON of the member's own profile, loaded by loadMyProfile, and sends changes to the
 * platform: nickname and words through HSPApi calls, photo upload and deletion through
 * HSPImageService. The getters read the held JSON, so a change reported afterwards is not
 * reflected until the profile is loaded again. Change listeners live in one static list shared by
 * every instance, and changedInScreen fans out to them the changes a platform screen reports.
 */
package com.ixrorio.hsp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixrorio.hsp.core.HSPApi;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.server.HSPImageService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The logged-in member's own profile, which it may change. The game's own reports answer through
 * their callbacks; the change listeners hear of the changes the member makes in a platform screen.
 */
public class HSPMyProfile {
    /**
     * Static and copy-on-write: listeners outlive any profile instance and may be added while
     * changedInScreen is iterating.
     */
    private static final List<HSPChangeMyProfileListener> listeners = new CopyOnWriteArrayList<HSPChangeMyProfileListener>();
    /**
     * Kept as the server sent it; each getter reads its field on demand.
     */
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

    /**
     * Tells the change listeners of what the member changed in a platform screen, given as the
     * screen's link hsp://profileChanged?nickname=&todayWords=&photo=1&exposeAge=&exposeGender=.
     */
    public static void changedInScreen(Uri link) {
        for (HSPChangeMyProfileListener l : listeners) {
            // A parameter that is present but empty, as in nickname=, still fires with ""; only an
            // absent one is skipped.
            if (link.getQueryParameter("nickname") != null) {
                l.onMyProfileNicknameChange(link.getQueryParameter("nickname"));
            }
            if (link.getQueryParameter("todayWords") != null) {
                l.onMyProfileTodayWordsChange(link.getQueryParameter("todayWords"));
            }
            // Only the exact value "1" counts; photo=0 or photo=true fire nothing.
            if ("1".equals(link.getQueryParameter("photo"))) {
                // The link carries no picture, so listeners receive null instead of a bitmap.
                l.onMyProfileImageChange(null);
            }
            if (link.getQueryParameter("exposeAge") != null) {
                // parseBoolean is true only for "true" in any case, so exposeAge=1 is reported as
                // false.
                l.onMyProfileExposeAgeChange(Boolean.parseBoolean(link.getQueryParameter("exposeAge")));
            }
            if (link.getQueryParameter("exposeGender") != null) {
                l.onMyProfileExposeGenderChange(Boolean.parseBoolean(link.getQueryParameter("exposeGender")));
            }
        }
    }

    public static void loadMyProfile(final HSPLoadMyProfileCB callback) {
        HSPApi.call("profile/my", HSPCore.getInstance().memberParams(), new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                // On failure the profile is null. The callback is invoked without a null check, so
                // unlike the report methods it is required here.
                callback.onMyProfileLoad(result.isSuccess() ? new HSPMyProfile(data) : null, result);
            }
        });
    }

    public long getMemberNo() {
        // optLong gives 0 when the field is missing.
        return profile.optLong("memberNo");
    }

    public String getIxrorioID() {
        // The member id, or "" when the field is missing.
        return profile.optString("memberId");
    }

    public String getNickname() {
        return profile.optString("nickname");
    }

    public void reportNickname(String nickname, final HSPReportNicknameCB callback) {
        // The nickname is sent along with the member's game number and ticket; the held profile
        // JSON is not updated.
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("nickname", nickname);
        HSPApi.call("profile/nickname", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                if (callback != null) {
                    callback.onReport(result);
                }
            }
        });
    }

    public void reportTodayWords(String todayWords, final HSPReportTodayWordsCB callback) {
        // Works like reportNickname: the text is sent, and the held JSON keeps the old words.
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("todayWords", todayWords);
        HSPApi.call("profile/todayWords", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                if (callback != null) {
                    callback.onReport(result);
                }
            }
        });
    }

    /** Uploads the picture at the path as the member's photo. */
    public void uploadImageFromPath(String path, final HSPUploadProfileImageCB callback) {
        // decodeFile returns null for a missing or undecodable file; that case answers
        // INVALID_PARAMETER at once, without contacting the server.
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            if (callback != null) {
                callback.onUpload(HSPResult.getResult("PHOTOSERVICE", HSPResult.INVALID_PARAMETER));
            }
            return;
        }
        // The member number comes from the loaded profile, not from HSPCore.
        HSPImageService.uploadUserPhoto(getMemberNo(), 1, image, new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, int reqId, Object param) {
                if (callback != null) {
                    callback.onUpload(result);
                }
            }
        });
    }

    public void deleteProfileImage(final HSPDeleteProfileImageCB callback) {
        // Deletes the photo of the member number held in this profile; the result goes to the
        // optional callback.
        HSPImageService.deleteUserPhoto(getMemberNo(), 1, new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, int reqId, Object param) {
                if (callback != null) {
                    callback.onDelete(result);
                }
            }
        });
    }
}
