/*
 * Immutable value with the ten strings of a reservation form. Price and consumable stay as text,
 * exactly as they go into the form. It has no userHash, which is the one field that
 * LGReservationServerModel adds. AutoValue throws a NullPointerException if any argument is null.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

/**
 * The reservation form the client posts; field names are the form keys.
 */
@AutoValue
public abstract class LGReservationClientModel {
    /**
     * Arguments follow the order of the accessors below, so callers must pass them in that order
     * because each is a plain String.
     */
    public static LGReservationClientModel create(String appId, String productId, String countryCode, String currency, String price, String paymentGateway, String shopOrderId, String cpId, String consumable, String clientIp) {
        return new AutoValue_LGReservationClientModel(appId, productId, countryCode, currency, price, paymentGateway, shopOrderId, cpId, consumable, clientIp);
    }

    public abstract String appId();

    public abstract String productId();

    public abstract String countryCode();

    public abstract String currency();

    public abstract String price();

    public abstract String paymentGateway();

    public abstract String shopOrderId();

    public abstract String cpId();

    public abstract String consumable();

    public abstract String clientIp();
}
