package com.ixrorio.hsp.auth;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;

/**
 * The URL comes from the launching info, so it is null until LncInfoManager.load succeeds.
 */
public final class AuthPageUrlUtil {
    private AuthPageUrlUtil() {
    }

    /** The terms page; it answers with hsp://agreement?agree=true|false. */
    public static String getAgreementPageUrl() {
        return LncInfoManager.getAgreementUrl();
    }
}
