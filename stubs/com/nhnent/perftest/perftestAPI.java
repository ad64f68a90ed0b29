/*
 * Stand-in for the performance test SDK (not product code): counts the creation marks the app
 * makes and logs its focus marks.
 */
package com.nhnent.perftest;

import android.util.Log;

public final class perftestAPI {
    /** marks made at creation (p) */
    public static volatile int created;

    private perftestAPI() {
    }

    public static void p() {
        created++;
        Log.i("perftestAPI", "p " + created);
    }

    public static void c() {
        Log.i("perftestAPI", "c");
    }
}
