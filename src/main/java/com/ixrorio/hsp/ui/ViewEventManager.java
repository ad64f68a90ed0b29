/*
 * A static registry of close listeners. HSPUiLauncher.closed calls fireCloseView with the closed
 * screen's URI, and the URI reaches every listener in the order they were added.
 */
package com.ixrorio.hsp.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners which platform screen closed.
 */
public final class ViewEventManager {
    /**
     * Copy-on-write, so a listener may remove itself during onCloseView. Listeners stay registered
     * until they are removed.
     */
    private static final List<CloseViewEventListener> listeners = new CopyOnWriteArrayList<CloseViewEventListener>();

    public interface CloseViewEventListener {
        void onCloseView(HSPUiUri uri);
    }

    private ViewEventManager() {
    }

    public static void addCloseViewEventListener(CloseViewEventListener listener) {
        listeners.add(listener);
    }

    public static void removeCloseViewEventListener(CloseViewEventListener listener) {
        listeners.remove(listener);
    }

    static void fireCloseView(HSPUiUri uri) {
        for (CloseViewEventListener l : listeners) {
            l.onCloseView(uri);
        }
    }
}
