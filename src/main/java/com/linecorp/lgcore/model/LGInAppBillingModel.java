/*
 * Immutable AutoValue purchase record with txid, cpId, product id, currency, price, the
 * reservation order id and status, and a subscription flag. Price and status are kept as the
 * strings given, and AutoValue rejects null for each string field.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

/**
 * A purchase of a reserved product; reservationStatus is the reservation reply's status code.
 */
@AutoValue
public abstract class LGInAppBillingModel {
    public static LGInAppBillingModel create(String txid, String cpId, String productId, String currency, String price, String reservationOrderId, String reservationStatus, boolean subscription) {
        return new AutoValue_LGInAppBillingModel(txid, cpId, productId, currency, price, reservationOrderId, reservationStatus, subscription);
    }

    public abstract String txid();

    public abstract String cpId();

    public abstract String productId();

    public abstract String currency();

    public abstract String price();

    public abstract String reservationOrderId();

    public abstract String reservationStatus();

    public abstract boolean subscription();
}
