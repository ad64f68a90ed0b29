/*
 * Stand-in for the store billing library (not product code): its settings.
 */
package jp.naver.common.android.billing;

public final class BillingConfig {
    static boolean debug;

    private BillingConfig() {
    }

    public static void setDebug(boolean debug) {
        BillingConfig.debug = debug;
    }
}
