/*
 * Stand-in for the ad tracking SDK (not product code): keeps the install referrer it is handed.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
    public static volatile String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
        Log.i("Tracker", "install referrer " + referrer);
    }
}
