/*
 * Builds the URL for a platform screen and starts HSPUiActivity from the game's activity with it.
 * The package-private shown, hidden, touched, rotated and closed calls fan out to every registered
 * listener in the order they were added. The singleton keeps the activity last reported shown,
 * which isFinishing consults. A close also passes the closed URI to ViewEventManager's listeners.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Opens the platform screens: a full-screen web view of the page the launching info gives for the
 * screen's id, or of the screen's "weburl". A page closes itself by going to hsp://closeView.
 * The listeners hear the screen shown, hidden, closed, touched and turned.
 */
public final class HSPUiLauncher {
    private static final String TAG = "HSPUiLauncher";
    private static final HSPUiLauncher instance = new HSPUiLauncher();

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified, and iteration
     * needs no lock. Adding the same listener twice makes it hear each event twice.
     */
    private final List<HSPUiEventListener> listeners = new CopyOnWriteArrayList<HSPUiEventListener>();
    /**
     * Volatile so that isFinishing on any thread sees the latest activity passed to shown.
     */
    @Nullable
    private volatile HSPUiActivity shown;

    public interface HSPUiEventListener {
        void onShow();

        void onHide();

        void onClose();

        void onUserInteraction();

        void onRotate(int orientation);
    }

    private HSPUiLauncher() {
    }

    public static HSPUiLauncher getInstance() {
        return instance;
    }

    public void addUiEventListener(HSPUiEventListener listener) {
        listeners.add(listener);
    }

    public void removeUiEventListener(HSPUiEventListener listener) {
        listeners.remove(listener);
    }

    /** Whether the screen shown is closing. */
    public boolean isFinishing() {
        // Read once into a local so that the null check and the isFinishing call use the same
        // activity.
        HSPUiActivity a = shown;
        return a != null && a.isFinishing();
    }

    public void launch(HSPUiUri uri) {
        String url;
        // A "weburl" parameter takes precedence over the id and is used as it stands, with no
        // session values or other parameters appended.
        if (uri.getParameter("weburl") != null) {
            url = uri.getParameter("weburl");
        } else {
            // Insertion order gives the query gameNo, memberNo and ticket first, then the screen's
            // parameters. A screen parameter with one of those keys replaces the value but keeps
            // its early place. For example, id "profile.myprofile" with x=1 gives the web URL +
            // "profile.myprofile?gameNo=…&memberNo=…&ticket=…&x=1".
            Map<String, String> params = new LinkedHashMap<String, String>();
            HSPCore core = HSPCore.getInstance();
            // Without a core instance, only the screen's own parameters go into the query.
            if (core != null) {
                params.put("gameNo", String.valueOf(core.getGameNo()));
                params.put("memberNo", String.valueOf(core.getMemberNo()));
                params.put("ticket", core.getTicket());
            }
            params.putAll(uri.getParameters());
            url = StringUtil.makeRequestURLString(LncInfoManager.getWebUrl() + uri.getId(), params);
        }
        Log.i(TAG, "launch " + uri + " at " + url);
        Activity activity = ResourceUtil.getActivity();
        Intent intent = new Intent(activity, HSPUiActivity.class).putExtra(HSPUiActivity.EXTRA_URL, url);
        // The screen's URI travels through this static field rather than the intent, and it is set
        // before startActivity.
        HSPUiActivity.pending = uri;
        activity.startActivity(intent);
    }

    void shown(HSPUiActivity activity) {
        shown = activity;
        for (HSPUiEventListener l : listeners) {
            l.onShow();
        }
    }

    void hidden() {
        for (HSPUiEventListener l : listeners) {
            l.onHide();
        }
    }

    void touched() {
        for (HSPUiEventListener l : listeners) {
            l.onUserInteraction();
        }
    }

    void rotated(int orientation) {
        for (HSPUiEventListener l : listeners) {
            l.onRotate(orientation);
        }
    }

    void closed(HSPUiActivity activity, HSPUiUri uri) {
        // Only the closing of the activity last shown clears the reference, so a late close of an
        // older screen leaves a newer one in place.
        if (shown == activity) {
            shown = null;
        }
        for (HSPUiEventListener l : listeners) {
            l.onClose();
        }
        // This launcher's listeners hear onClose first, and then ViewEventManager's listeners
        // receive the closed URI.
        ViewEventManager.fireCloseView(uri);
    }
}
