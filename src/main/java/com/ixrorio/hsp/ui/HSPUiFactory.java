package com.ixrorio.hsp.ui;

public final class HSPUiFactory {
    private HSPUiFactory() {
    }

    /** A new screen of the id, such as "profile.myprofile" or "webview". */
    public static HSPUiUri getUiUri(String id) {
        // Outside this package this is the only way to make an HSPUiUri, since its constructor is
        // package-private.
        return new HSPUiUri(id);
    }
}
