/*
 * Stand-in for the store billing library (not product code). A purchase asks the shop handler to
 * check the reservation (off the UI thread); the store then answers unpaid, unless a test's own
 * call to payForTest(true) has made it pay. A paid purchase is confirmed at the reservation's
 * confirm URL; a failed one is posted to the fail-log URL. The listener hears the end on the main
 * thread.
 */
package jp.naver.common.android.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class InAppBilling {
    private static final Map<String, BillingShopApiHandler> shops = new HashMap<String, BillingShopApiHandler>();
    private static String failLogUrl;
    private static volatile boolean paid;

    private InAppBilling() {
    }

    /** Stand-in only, for tests: whether the store takes the payment. */
    public static void payForTest(boolean pay) {
        paid = pay;
    }

    public static void initBilling(Context context) {
    }

    public static void setShopServer(String shopName, BillingShopApiHandler handler) {
        shops.put(shopName, handler);
    }

    public static void setFailLog(Context context, String url) {
        failLogUrl = url;
    }

    public static void onDestroyContext() {
        shops.clear();
    }

    public static void purchaseItem(Activity activity, final BillingListener listener, final String shopName,
            final PurchaseInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = purchase(shops.get(shopName), info);
                if (!result.result && failLogUrl != null) {
                    post(failLogUrl, "{\"productId\":\"" + info.productId + "\",\"status\":" + result.error.status
                            + ",\"statusMessage\":\"" + result.error.statusMessage + "\"}");
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseResult(result);
                    }
                });
            }
        }, "billing").start();
    }

    private static BillingResult purchase(BillingShopApiHandler shop, PurchaseInfo info) {
        if (shop == null) {
            return BillingResult.failed(info, 3, "no shop server");
        }
        ReservationResult reservation = shop.reservePurchase(info);
        if (reservation.status != 0) {
            return BillingResult.failed(info, reservation.status, "The reservation was refused.");
        }
        if (!paid) {
            return BillingResult.failed(info, 1, "The purchase was not paid.");
        }
        int code = post(reservation.confirmUrl, "{\"orderId\":\"" + reservation.nhnOrderId + "\",\"productId\":\""
                + info.productId + "\"}");
        return code == 200 ? BillingResult.paid(info) : BillingResult.failed(info, 6, "The purchase was not confirmed: " + code);
    }

    private static int post(String url, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            c.disconnect();
            return code;
        } catch (Exception e) {
            return -1;
        }
    }
}
