/*
 * Holds the shared callback type for calls that answer with only a result.
 */
package com.ixrorio.hsp;

public final class HSPCallback {
    private HSPCallback() {
    }

    public interface HSPResultCB {
        void onResult(HSPResult result);
    }
}
