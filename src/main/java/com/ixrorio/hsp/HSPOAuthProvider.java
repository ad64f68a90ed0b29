package com.ixrorio.hsp;

/**
 * The IdPs a member logs in with. The order is kept: games store the ordinal.
 */
public enum HSPOAuthProvider {
    GUEST("guest"), LINE("line"), GOOGLE("google"), FACEBOOK("facebook");

    private final String idp;

    HSPOAuthProvider(String idp) {
        this.idp = idp;
    }

    /** The IdP's name in the platform API. */
    public String getIdp() {
        return idp;
    }
}
