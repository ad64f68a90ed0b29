/*
 * Checks the device for signs of cheating and reports one LGLitmusStatus to the listener per
 * checkLitmus call. check runs its tests in a fixed order and returns on the first hit: known
 * cheat packages, a debuggable app, BlueStacks by device strings or packages, test-keys build
 * tags, then su paths. The result is CLEAR only when every test passes. dispose turns later checks
 * into no-ops until initialize clears the flag again, and the user id appears only in the log
 * line.
 */
package com.linecorp.lgcore;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;
import com.linecorp.lgcore.listener.LGLitmusListener;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.io.File;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * The anti-cheat check: cheat tools installed, the app modified (a debuggable build), running on
 * BlueStacks, a rooted device. It reports the first it finds, or CLEAR.
 */
public class LGLitmus {
    private static final String TAG = "LGLitmus";
    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/bin/su", "/data/local/xbin/su" };
    private static final String[] CHEAT_PACKAGES = { "com.cih.gamecih2", "com.cih.game_cih",
            "org.sbtools.gamehack", "cn.maocai.gamekiller", "idv.aqua.bulldog", "com.huluxia.gametools",
            "cc.madkite.freedom", "com.dimonvideo.luckypatcher", "com.chelpus.lackypatch" };
    private static final String[] BLUESTACKS_PACKAGES = { "com.bluestacks.appmart", "com.bluestacks.home",
            "com.bluestacks.settings" };

    private final LGLitmusListener listener;
    @Nullable
    private String userId;
    /**
     * Volatile, because dispose and checkLitmus may run on different threads and the flag must be
     * seen across them.
     */
    private volatile boolean disposed;

    public LGLitmus(LGLitmusListener listener) {
        this.listener = listener;
    }

    public boolean initialize() {
        disposed = false;
        return true;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void dispose() {
        disposed = true;
    }

    /** Checks the device and reports the result for the command. */
    public void checkLitmus(LGCoreCommand command) {
        // A disposed checker returns without calling the listener at all, so the caller hears
        // nothing for this command.
        if (disposed) {
            return;
        }
        LGLitmusStatus status = check();
        Log.i(TAG, "user:" + userId + " command:" + command + " result:" + status);
        listener.onResultFromLitmus(command, status);
    }

    private LGLitmusStatus check() {
        PackageManager pm = LGResourceUtil.getContext().getPackageManager();
        // The order sets which result wins: a rooted device that also has a cheat package
        // installed reports DETECTED_CHEATING.
        if (anyInstalled(pm, CHEAT_PACKAGES)) {
            return LGLitmusStatus.DETECTED_CHEATING;
        }
        // Any build that carries the debuggable flag bit is reported as a modified app.
        if ((LGResourceUtil.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return LGLitmusStatus.DETECTED_APP_MODIFICATION;
        }
        // The text is lowercased with Locale.US so that a manufacturer of "BlueStacks" matches
        // "bluestacks" whatever the device locale's case rules are.
        String device = (Build.MANUFACTURER + " " + Build.MODEL + " " + Build.BRAND).toLowerCase(Locale.US);
        if (device.contains("bluestacks") || anyInstalled(pm, BLUESTACKS_PACKAGES)) {
            return LGLitmusStatus.DETECTED_BLUESTACKS;
        }
        // Build.TAGS can be null, so it is checked first. A build signed with test keys counts as
        // rooted before any file check runs.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return LGLitmusStatus.DETECTED_ROOTING;
        }
        // The first su path that exists is enough to report rooting.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return LGLitmusStatus.DETECTED_ROOTING;
            }
        }
        return LGLitmusStatus.CLEAR;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. The first
     * one that resolves returns true, and an empty list returns false.
     */
    private static boolean anyInstalled(PackageManager pm, String[] packages) {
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
