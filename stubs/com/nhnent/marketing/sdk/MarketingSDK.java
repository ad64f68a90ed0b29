/*
 * Stand-in for the marketing (install attribution) SDK (not product code): keeps the referrer the
 * app hands it and logs each init.
 */
package com.nhnent.marketing.sdk;

import android.content.Context;
import android.util.Log;

public final class MarketingSDK {
    private static final MarketingSDK instance = new MarketingSDK();

    /** the referrer of the last init */
    public volatile String referrer;

    private MarketingSDK() {
    }

    public static MarketingSDK getInstance() {
        return instance;
    }

    public void init(Context context, String referrer, String memberNo, boolean debug) {
        this.referrer = referrer;
        Log.i("MarketingSDK", "init referrer=" + referrer + " member=" + memberNo + " debug=" + debug);
    }
}
