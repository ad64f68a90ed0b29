package com.ixrorio.hsp.auth.lnc;

/**
 * What the launching info says of an IdP.
 */
public class LncIdpInfo {
    /**
     * This is "" rather than null when the IdP entry has no clientId.
     */
    private final String clientId;

    LncIdpInfo(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }
}
