/*
 * Holds one friend's id, nickname and photo URL, fixed at construction and readable through
 * getters only. Values are stored as given, nulls included.
 */
package com.ixrorio.hsp.social;

/**
 * A friend at a social IdP (Facebook, Google+).
 */
public class SocialFriendProfile {
    private final String socialId;
    private final String socialNickname;
    private final String socialPhotoUrl;

    public SocialFriendProfile(String socialId, String socialNickname, String socialPhotoUrl) {
        this.socialId = socialId;
        this.socialNickname = socialNickname;
        this.socialPhotoUrl = socialPhotoUrl;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getSocialNickname() {
        return socialNickname;
    }

    public String getSocialPhotoUrl() {
        return socialPhotoUrl;
    }
}
