/*
 * Stand-in for the store billing library (not product code): a product as the store sells it.
 */
package jp.naver.common.android.billing.google.iab3;

public class SkuDetails {
    private final String sku;
    private final String currencyCode;
    private final String price;
    private final long priceAmountMicros;

    public SkuDetails(String sku, String currencyCode, String price, long priceAmountMicros) {
        this.sku = sku;
        this.currencyCode = currencyCode;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }

    /** the price as shown to the buyer */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + price + "}";
    }
}
