/*
 * Takes the package name and version name from LGResourceUtil's context when built. Both stay ""
 * when there is no context, and the version is "" when the package lookup fails. String.valueOf
 * turns a null versionName into "null".
 */
package com.linecorp.lgcore.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.linecorp.lgcore.util.LGResourceUtil;

/**
 * The application that logged in: its package and version.
 */
public class AppInfo {
    private String packageName = "";
    private String versionName = "";

    public AppInfo() {
        Context context = LGResourceUtil.getContext();
        if (context != null) {
            packageName = context.getPackageName();
            try {
                versionName = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "";
            }
        }
    }

    @Override
    public String toString() {
        return "AppInfo{packageName=" + packageName + ", versionName=" + versionName + "}";
    }
}
