/*
 * Stand-in for the store billing library (not product code): in-app billing v3 callbacks.
 */
package jp.naver.common.android.billing.google.iab3;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
}
