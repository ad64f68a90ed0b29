/*
 * A read-only profile of one member with mid, display name, picture URL and status message, and no
 * setters. create is the only shown way to fill it, and type exposes the class as a reflection
 * Type.
 */
package com.linecorp.game.authadapter.android.domain;

import java.lang.reflect.Type;

/**
 * A LINE profile from the /Chgw/v1/profile answer.
 */
public class InnerProfile {
    private String mid;
    private String displayName;
    private String pictureUrl;
    private String statusMessage;

    public String getMid() {
        return mid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public static final Type type = InnerProfile.class;

    /**
     * Arguments are stored as given, nulls included.
     */
    public static InnerProfile create(String mid, String displayName, String pictureUrl, String statusMessage) {
        InnerProfile p = new InnerProfile();
        p.mid = mid;
        p.displayName = displayName;
        p.pictureUrl = pictureUrl;
        p.statusMessage = statusMessage;
        return p;
    }
}
