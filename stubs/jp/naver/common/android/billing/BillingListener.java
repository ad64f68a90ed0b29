/*
 * Stand-in for the store billing library (not product code): hears how a purchase ended.
 */
package jp.naver.common.android.billing;

public interface BillingListener {
    void onPurchaseResult(BillingResult result);
}
