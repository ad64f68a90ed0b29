/*
 * Stand-in for the store billing library (not product code): the Google Play plug-in. Its
 * products are those of the stand-in store.
 */
package jp.naver.common.android.billing.google;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.google.iab3.IabHelper;
import jp.naver.common.android.billing.google.iab3.IabResult;
import jp.naver.common.android.billing.google.iab3.SkuDetailResult;
import jp.naver.common.android.billing.google.iab3.SkuDetails;
import standin.StandInServer;

public class BillingManagerGooglePlugin {
    private boolean setUp;

    public static BillingManagerGooglePlugin create() {
        BillingManagerGooglePlugin plugin = new BillingManagerGooglePlugin();
        PG.GOOGLE.setPlugin(plugin);
        return plugin;
    }

    public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {
        setUp = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void disposeIab() {
        setUp = false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == GoogleConfig.requestCodePurchase;
    }

    public SkuDetailResult getSkuDetails(ArrayList<String> skus) {
        if (!setUp) {
            return new SkuDetailResult(new IabResult(6, "IAB is not set up."), new ArrayList<SkuDetails>());
        }
        ArrayList<SkuDetails> found = new ArrayList<SkuDetails>();
        try {
            for (JsonElement e : StandInServer.start().store.products) {
                JsonObject p = e.getAsJsonObject();
                if (skus.contains(p.get("productId").getAsString())) {
                    String price = p.get("price").getAsString();
                    String currency = p.get("currency").getAsString();
                    // The shown price is the currency code, a space and the stored price (USD and
                    // 0.99 give "USD 0.99"), unlike Google Play, which formats it for the buyer's
                    // locale; the micros match Google's, with 0.99 giving 990000.
                    found.add(new SkuDetails(p.get("productId").getAsString(), currency, currency + " " + price,
                            new BigDecimal(price).movePointRight(6).longValue()));
                }
            }
        } catch (Exception e) {
            return new SkuDetailResult(new IabResult(6, String.valueOf(e)), found);
        }
        return new SkuDetailResult(new IabResult(0, "OK"), found);
    }
}
