/*
 * Delivers results to HTTP and mashup handlers and picks the thread by the handler's class.
 * Subclasses of the two UI handler classes are posted through UiThreadUtil. All others run at once
 * on the calling thread, which is usually a worker. A null handler drops the result silently.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.UiThreadUtil;

/**
 * Hands answers to their handlers, on the UI thread for the UI handlers.
 */
public final class HandlerDelegator {
    private HandlerDelegator() {
    }

    public static void delegateEventHolder(HSPHttpResHandler handler, Object context, HSPResult result) {
        // Passes reqId 0 and no content, for callers that only report a result.
        deliver(handler, context, result, 0, null);
    }

    public static void deliver(final HSPHttpResHandler handler, final Object context, final HSPResult result,
            final int reqId, final Object param) {
        if (handler == null) {
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                handler.onReceive(context, result, reqId, param);
            }
        };
        // This instanceof check is the only thread switch. A plain HSPHttpResHandler runs on the
        // caller's thread and so must not touch views.
        if (handler instanceof HSPUiHttpResHandler) {
            UiThreadUtil.runOnUiThread(call);
        } else {
            call.run();
        }
    }

    public static void deliver(final HSPResHandler handler, final Object context, final HSPResult result,
            final byte[] data) {
        if (handler == null) {
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                handler.onReceive(context, result, data);
            }
        };
        if (handler instanceof HSPUiResHandler) {
            UiThreadUtil.runOnUiThread(call);
        } else {
            call.run();
        }
    }
}
