/*
 * Checks the device for rooting, listed cheat or remote-control packages, emulator builds, USB
 * debugging and a debuggable app build, and reports what it finds as HSPUtil.HSPHackingToolType
 * bits. In checkHackingTool each bit requested in the mask runs its own check, and only bits in
 * the mask can come back set. Package and settings checks use ResourceUtil's context, so that
 * context must be set before a call.
 */
package com.ixrorio.hsp.litmus;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.io.File;
import java.util.Locale;

/**
 * The device checks of the platform: rooting, cheat tools, and the hacking tools of
 * HSPUtil.HSPHackingToolType.
 */
public final class LitmusService {
    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/bin/su", "/data/local/xbin/su" };
    private static final String[] CHEAT_PACKAGES = { "com.cih.gamecih2", "com.cih.game_cih", "org.sbtools.gamehack",
            "cn.maocai.gamekiller", "idv.aqua.bulldog", "com.huluxia.gametools", "cc.madkite.freedom" };
    private static final String[] MOBIZEN_PACKAGES = { "com.rsupport.mvagent", "com.rsupport.mobizen.sec" };
    private static final String[] BLUESTACKS_PACKAGES = { "com.bluestacks.appmart", "com.bluestacks.home" };

    private LitmusService() {
    }

    /**
     * Two signals count as rooting: build tags containing test-keys, or any listed su or superuser
     * path existing. The first hit returns true.
     */
    public static boolean checkRooting() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkCheating() {
        return installed(CHEAT_PACKAGES);
    }

    /** The tools of the mask that were found, as HSPHackingToolType bits. */
    public static int checkHackingTool(int mask) {
        // For example, mask ROOTING|ADB on a rooted device with debugging off returns ROOTING
        // alone. A zero mask returns 0 and runs no check, because each test is skipped by the &&
        // short circuit.
        int found = 0;
        if ((mask & HSPUtil.HSPHackingToolType.ROOTING) != 0 && checkRooting()) {
            found |= HSPUtil.HSPHackingToolType.ROOTING;
        }
        if ((mask & HSPUtil.HSPHackingToolType.CHEATING) != 0 && checkCheating()) {
            found |= HSPUtil.HSPHackingToolType.CHEATING;
        }
        if ((mask & HSPUtil.HSPHackingToolType.MOBIZEN) != 0 && installed(MOBIZEN_PACKAGES)) {
            found |= HSPUtil.HSPHackingToolType.MOBIZEN;
        }
        if ((mask & HSPUtil.HSPHackingToolType.BLUESTACKS) != 0 && installed(BLUESTACKS_PACKAGES)) {
            found |= HSPUtil.HSPHackingToolType.BLUESTACKS;
        }
        // Fingerprint and hardware are joined and lowercased with Locale.US, so the substring
        // tests do not depend on the device locale. Any of the three markers anywhere in the
        // joined text counts.
        String hw = (Build.FINGERPRINT + " " + Build.HARDWARE).toLowerCase(Locale.US);
        if ((mask & HSPUtil.HSPHackingToolType.AVD) != 0 && (hw.contains("generic") || hw.contains("goldfish") || hw.contains("ranchu"))) {
            found |= HSPUtil.HSPHackingToolType.AVD;
        }
        // The global ADB setting defaults to 0 when absent, so only an explicit 1 counts.
        if ((mask & HSPUtil.HSPHackingToolType.ADB) != 0
                && Settings.Global.getInt(ResourceUtil.getContext().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1) {
            found |= HSPUtil.HSPHackingToolType.ADB;
        }
        // For this bit, the check is whether this app's own build is flagged debuggable.
        if ((mask & HSPUtil.HSPHackingToolType.INTEGRITY) != 0
                && (ResourceUtil.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            found |= HSPUtil.HSPHackingToolType.INTEGRITY;
        }
        return found;
    }

    /**
     * Returns true on the first listed package that resolves. An empty list gives false.
     */
    private static boolean installed(String[] packages) {
        PackageManager pm = ResourceUtil.getContext().getPackageManager();
        for (String p : packages) {
            try {
                pm.getPackageInfo(p, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
