/*
 * Tells whether the app with the hard-coded package name is installed by asking the package
 * manager for its info. A not-found exception means it is absent.
 */
package com.ixrorio.hsp.line;

import android.content.pm.PackageManager;

import com.ixrorio.hsp.ui.ResourceUtil;

public final class HSPLine {
    private HSPLine() {
    }

    /** Whether the LINE app is on the device. */
    public static boolean isInstalled() {
        try {
            ResourceUtil.getContext().getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
