/*
 * Stand-in for the marketing (install attribution) SDK (not product code): keeps what the app
 * hands it and logs it.
 */
package com.nhnent.marketing.sdk;

import android.content.Context;
import android.util.Log;

public final class MarketingSDK {
    private static final MarketingSDK instance = new MarketingSDK();

    /** the last init: referrer, member, debug */
    public volatile String referrer;
    public volatile String memberNo;
    public volatile boolean debug;

    private MarketingSDK() {
    }

    public static MarketingSDK getInstance() {
        return instance;
    }

    public void init(Context context, String referrer, String memberNo, boolean debug) {
        this.referrer = referrer;
        this.memberNo = memberNo;
        this.debug = debug;
        Log.i("MarketingSDK", "init referrer=" + referrer + " member=" + memberNo + " debug=" + debug);
    }
}
