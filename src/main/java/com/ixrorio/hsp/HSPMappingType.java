package com.ixrorio.hsp;

/**
 * The accounts a member's account can be mapped to.
 */
public enum HSPMappingType {
    /**
     * The one-argument requestMappingToAccount always uses LINE.
     */
    ID, LINE, GOOGLE, FACEBOOK
}
