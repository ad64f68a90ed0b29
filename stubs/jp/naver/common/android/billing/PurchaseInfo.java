/*
 * Stand-in for the store billing library (not product code): what is bought, by whom, and the
 * parameters the shop handler needs.
 */
package jp.naver.common.android.billing;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PurchaseInfo {
    public String userHash;
    public String productId;
    public PG pg;
    public Locale locale;
    public boolean consumable;
    public String returnParam;
    public Map<String, String> apiParam = new HashMap<String, String>();

    public void addApiParam(String key, String value) {
        apiParam.put(key, value);
    }

    @Override
    public String toString() {
        return "PurchaseInfo{userHash=" + userHash + ", productId=" + productId + ", pg=" + pg + ", apiParam=" + apiParam + "}";
    }
}
