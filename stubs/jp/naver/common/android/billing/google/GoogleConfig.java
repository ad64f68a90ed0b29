/*
 * Stand-in for the store billing library (not product code): Google Play settings.
 */
package jp.naver.common.android.billing.google;

public final class GoogleConfig {
    public static int requestCodePurchase = 10001;

    private GoogleConfig() {
    }
}
