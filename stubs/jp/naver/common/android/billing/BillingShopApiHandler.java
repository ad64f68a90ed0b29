/*
 * Stand-in for the store billing library (not product code): the app's side of a purchase, which
 * checks the reservation with its shop server.
 */
package jp.naver.common.android.billing;

public interface BillingShopApiHandler {
    ReservationResult reservePurchase(PurchaseInfo info);
}
