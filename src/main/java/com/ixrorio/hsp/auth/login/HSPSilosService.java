package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPCore;

import javax.annotation.Nullable;

/**
 * The logged-in member's data the platform keeps.
 */
public final class HSPSilosService {
    private HSPSilosService() {
    }

    /** The member's nickname, or null when no member is logged in. */
    @Nullable
    public static String getMemberNickname() {
        HSPCore core = HSPCore.getInstance();
        // A member number of 0 passes this test; only a negative number means no member.
        return core != null && core.getMemberNo() >= 0 ? core.getNickname() : null;
    }
}
