package com.nhncorp.caramel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Ends the game's activity when the app is asked to terminate (ACTION_TERMINATE), such as while
 * the player is in LINE sending an invite.
 */
final class TerminateApplicationReceiver extends BroadcastReceiver {
    static final String ACTION_TERMINATE = "com.nhncorp.caramel.TERMINATE_APPLICATION";
    private static final TerminateApplicationReceiver instance = new TerminateApplicationReceiver();
    private Activity activity;

    static TerminateApplicationReceiver getInstance() {
        return instance;
    }

    /** Listens for the terminate request on behalf of the activity. */
    synchronized void register(Activity target) {
        // Registers once, on the application context; later calls only swap the target activity.
        if (activity == null) {
            // RECEIVER_NOT_EXPORTED limits the broadcast to senders in this app.
            target.getApplicationContext().registerReceiver(this, new IntentFilter(ACTION_TERMINATE),
                    Context.RECEIVER_NOT_EXPORTED);
        }
        activity = target;
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        // Finishes the latest target; the receiver stays registered afterwards.
        if (activity != null) {
            activity.finish();
        }
    }
}
