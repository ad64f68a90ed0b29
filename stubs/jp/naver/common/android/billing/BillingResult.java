/*
 * Stand-in for the store billing library (not product code): how a purchase ended.
 */
package jp.naver.common.android.billing;

public class BillingResult {
    public boolean result;
    public String returnParam;
    public Error error;

    public static class Error {
        public int status;
        public String statusMessage;
    }

    static BillingResult paid(PurchaseInfo info) {
        BillingResult r = new BillingResult();
        r.result = true;
        r.returnParam = info.returnParam;
        return r;
    }

    static BillingResult failed(PurchaseInfo info, int status, String statusMessage) {
        BillingResult r = new BillingResult();
        r.returnParam = info.returnParam;
        r.error = new Error();
        r.error.status = status;
        r.error.statusMessage = statusMessage;
        return r;
    }

    @Override
    public String toString() {
        return "BillingResult{result=" + result + ", error=" + (error == null ? null : error.status + " " + error.statusMessage) + "}";
    }
}
