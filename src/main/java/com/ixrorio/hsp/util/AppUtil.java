package com.ixrorio.hsp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixrorio.hsp.ui.ResourceUtil;

public final class AppUtil {
    private AppUtil() {
    }

    /** Opens the URI in the app the device has for it. */
    public static void launchDefaultViewer(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Activity activity = ResourceUtil.getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
            ResourceUtil.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Ends the game's activity and its task. */
    public static void terminateApp() {
        Activity activity = ResourceUtil.getActivity();
        if (activity != null) {
            // Without an activity nothing is ended.
            activity.finishAffinity();
        }
    }
}
