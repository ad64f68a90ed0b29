package com.ixrorio.hsp;

/**
 * INIT until a login, ONLINE while logged in, OFFLINE while suspended.
 */
public enum HSPState {
    /**
     * Only these three states exist; none of them marks a failed login.
     */
    HSP_STATE_INIT, HSP_STATE_ONLINE, HSP_STATE_OFFLINE
}
