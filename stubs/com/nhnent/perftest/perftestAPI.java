/*
 * Stand-in for the performance test SDK (not product code): counts the marks the app makes.
 */
package com.nhnent.perftest;

import android.util.Log;

public final class perftestAPI {
    /** marks: p at creation, c at focus changes */
    public static volatile int created;
    public static volatile int focused;

    private perftestAPI() {
    }

    public static void p() {
        created++;
        Log.i("perftestAPI", "p " + created);
    }

    public static void c() {
        focused++;
        Log.i("perftestAPI", "c " + focused);
    }
}
