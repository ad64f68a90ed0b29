/*
 * Immutable value with a product, currency and price, all as strings; typeToken exposes the
 * generated class so instances can be created from a Type.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import java.lang.reflect.Type;

/**
 * A reservation as the billing gateway holds it.
 */
@AutoValue
public abstract class LGPurchaseReservationModel {
    public static LGPurchaseReservationModel create(String productId, String currency, String price) {
        return new AutoValue_LGPurchaseReservationModel(productId, currency, price);
    }

    public abstract String productId();

    public abstract String currency();

    public abstract String price();

    /**
     * Returns the generated class, since only it can be instantiated and it holds the three
     * fields.
     */
    public static Type typeToken() {
        return AutoValue_LGPurchaseReservationModel.class;
    }
}
