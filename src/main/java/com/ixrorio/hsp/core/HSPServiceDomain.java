package com.ixrorio.hsp.core;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.util.PreferenceUtil;

/**
 * The service domain the launching info names (IXRORIO, TOASTGAME, NEGAME, LINEGAME, KAKAOGAME,
 * ...), and the IdP of the last login.
 */
public final class HSPServiceDomain {
    private HSPServiceDomain() {
    }

    public static String getServiceDomain() {
        // An empty string, never null, when no launching info is loaded or it names no domain.
        // Every is... check is then false.
        Object domain = LncInfoManager.getLaunchingInfoMap() != null
                ? LncInfoManager.getLaunchingInfoMap().get("serviceDomain") : null;
        return domain != null ? domain.toString() : "";
    }

    public static boolean isIxrorio() {
        return "IXRORIO".equals(getServiceDomain());
    }

    public static boolean isToastGame() {
        return "TOASTGAME".equals(getServiceDomain());
    }

    public static boolean isNeGame() {
        return "NEGAME".equals(getServiceDomain());
    }

    public static boolean isLineGame() {
        return "LINEGAME".equals(getServiceDomain());
    }

    public static boolean isKakaoGame() {
        return "KAKAOGAME".equals(getServiceDomain());
    }

    /** Whether the last login was with the IdP (such as "line", "guest"). */
    public static boolean isIdpLogin(String idp) {
        // The match ignores case. With no recorded login the stored value is empty, so any
        // non-empty idp gives false. A null idp throws.
        return idp.equalsIgnoreCase(PreferenceUtil.getPreferences().getString("last.login.oauthprovider", ""));
    }
}
