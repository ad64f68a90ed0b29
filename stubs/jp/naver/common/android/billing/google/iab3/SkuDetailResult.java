/*
 * Stand-in for the store billing library (not product code): the products found for a query.
 */
package jp.naver.common.android.billing.google.iab3;

import java.util.ArrayList;

public class SkuDetailResult {
    private final IabResult result;
    private final ArrayList<SkuDetails> details;

    public SkuDetailResult(IabResult result, ArrayList<SkuDetails> details) {
        this.result = result;
        this.details = details;
    }

    public boolean isSuccess() {
        return result.isSuccess();
    }

    public ArrayList<SkuDetails> getSkuDetailList() {
        return details;
    }

    public int getResponse() {
        return result.getResponse();
    }

    public String getMessage() {
        return result.getMessage();
    }
}
