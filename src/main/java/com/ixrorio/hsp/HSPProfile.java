/*
 * Holds a member's public profile as parsed from server JSON, and loads profiles by member number.
 * loadProfiles sends the numbers as one comma-separated parameter, and loadDetailedProfile fetches
 * more fields for this instance's member. requestProfileImageUrls builds photo addresses locally
 * through HSPImageService, without a platform call.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPApi;
import com.ixrorio.hsp.server.HSPImageService;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A member's profile: number, nickname and picture.
 */
public class HSPProfile {
    private final long memberNo;
    private final String nickname;
    private final String profileImageUrl;

    public interface HSPLoadProfilesCB {
        void onProfilesLoad(List<HSPProfile> profiles, HSPResult result);
    }

    public interface HSPLoadDetailedProfileCB {
        void onDetailedProfileLoad(HSPDetailedProfile profile, HSPResult result);
    }

    public interface HSPRequestProileImageUrlsCB {
        void onProfileImageUrlsReceive(List<String> profileImageUrls, HSPResult result);
    }

    /**
     * Missing fields read as 0 or "" rather than failing.
     */
    HSPProfile(JSONObject o) {
        memberNo = o.optLong("memberNo");
        nickname = o.optString("nickname");
        profileImageUrl = o.optString("profileImageUrl");
    }

    public long getMemberNo() {
        return memberNo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /**
     * Joins with commas and no spaces: [3, 14] gives "3,14", and an empty list gives "".
     */
    static String join(List<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            sb.append(sb.length() == 0 ? "" : ",").append(v);
        }
        return sb.toString();
    }

    /** The profiles of the members, in the order found. */
    public static void loadProfiles(List<Long> memberNos, final HSPLoadProfilesCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("memberNos", join(memberNos));
        HSPApi.call("profiles", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                List<HSPProfile> profiles = new ArrayList<HSPProfile>();
                // A missing or non-array profiles field yields an empty list; the callback gets
                // the list along with the result, even on failure.
                JSONArray list = data.optJSONArray("profiles");
                for (int i = 0; list != null && i < list.length(); i++) {
                    profiles.add(new HSPProfile(list.optJSONObject(i)));
                }
                callback.onProfilesLoad(profiles, result);
            }
        });
    }

    public void loadDetailedProfile(final HSPLoadDetailedProfileCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        // The target member is sent alongside the caller's own game number and ticket.
        params.put("memberNo", String.valueOf(memberNo));
        HSPApi.call("profile/detail", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                // The detailed profile is null on failure; the callback is called without a null
                // check.
                callback.onDetailedProfileLoad(result.isSuccess() ? new HSPDetailedProfile(data) : null, result);
            }
        });
    }

    /** The photo addresses of the members, from the photo server of the launching info. */
    public static void requestProfileImageUrls(final List<Long> memberNos, final boolean thumbnail,
            final HSPRequestProileImageUrlsCB callback) {
        final List<String> urls = new ArrayList<String>();
        // One URL per number, in the list's order; a repeated number gives a repeated URL.
        for (Long memberNo : memberNos) {
            urls.add(HSPImageService.getUserPhotoUrl(memberNo, 1, thumbnail));
        }
        // The URLs are ready at once, but the callback is posted to the UI thread rather than
        // called in place, and the result is always success.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onProfileImageUrlsReceive(urls, HSPResult.getSuccessResult(HSPApi.DOMAIN));
            }
        });
    }

    @Override
    public String toString() {
        // The image URL is left out of the text.
        return "HSPProfile{memberNo=" + memberNo + ", nickname=" + nickname + "}";
    }
}
