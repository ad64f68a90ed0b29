package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadUtil {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private UiThreadUtil() {
    }

    /** Runs the task now on the UI thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        // On the UI thread the task has run before this returns. From any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            main.post(task);
        }
    }
}
