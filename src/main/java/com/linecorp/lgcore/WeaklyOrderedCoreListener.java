/*
 * Wraps the game's LGCoreListener so each callback runs later on the main thread, through a
 * Handler on the main looper. Every method captures its arguments in a Runnable and gives it to
 * post, which drops it when the wrapped listener is null. Callbacks posted from one thread keep
 * their order; callbacks from different threads run in the order they reach the queue.
 */
package com.linecorp.lgcore;

import android.os.Handler;
import android.os.Looper;

import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGLoginData;

import org.json.JSONObject;

import javax.annotation.Nullable;

/**
 * Hands the game's listener each result on the main thread, later than it was reported: results
 * from several threads arrive in the order they were posted, not the order they happened. A null
 * listener hears nothing.
 */
public class WeaklyOrderedCoreListener implements LGCoreListener {
    @Nullable
    private final LGCoreListener base;
    /**
     * The handler is bound to the main looper when it is built, so the wrapper can be created on
     * any thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public WeaklyOrderedCoreListener(@Nullable LGCoreListener base) {
        this.base = base;
    }

    /**
     * base is final, so this one check also guarantees that no queued Runnable ever sees a null
     * listener.
     */
    private void post(Runnable call) {
        if (base != null) {
            main.post(call);
        }
    }

    @Override
    public void onGameStart(final int command, final int status, final LGLoginData data) {
        post(new Runnable() {
            public void run() {
                base.onGameStart(command, status, data);
            }
        });
    }

    @Override
    public void onGamePause(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        post(new Runnable() {
            public void run() {
                base.onGamePause(command, status, errJson, rstData);
            }
        });
    }

    @Override
    public void onGameResume(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        post(new Runnable() {
            public void run() {
                base.onGameResume(command, status, errJson, rstData);
            }
        });
    }

    @Override
    public void onGameRestart(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        post(new Runnable() {
            public void run() {
                base.onGameRestart(command, status, errJson, rstData);
            }
        });
    }

    @Override
    public void onGameExit(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        post(new Runnable() {
            public void run() {
                base.onGameExit(command, status, errJson, rstData);
            }
        });
    }

    @Override
    public void onInAppBillingResult(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        post(new Runnable() {
            public void run() {
                base.onInAppBillingResult(command, status, errJson, rstData);
            }
        });
    }

    @Override
    public void onNoticeResult(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        post(new Runnable() {
            public void run() {
                base.onNoticeResult(command, status, errJson, rstData);
            }
        });
    }
}
