/*
 * Reports the SDK version as a fixed string.
 */
package com.ixrorio.hsp.core;

public final class HSPVersion {
    private HSPVersion() {
    }

    public static String getHSPVersion() {
        return "1.3.0";
    }
}
