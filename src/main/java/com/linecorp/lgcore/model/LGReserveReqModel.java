package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

/**
 * A reservation to make; modelType 0 for the game server, 1 for the client.
 */
@AutoValue
public abstract class LGReserveReqModel {
    /**
     * modelType is not checked here, so values other than 0 and 1 pass through unchanged.
     */
    public static LGReserveReqModel create(String productId, String currency, String price, String shopOrderId, int modelType) {
        return new AutoValue_LGReserveReqModel(productId, currency, price, shopOrderId, modelType);
    }

    public abstract String productId();

    public abstract String currency();

    public abstract String price();

    public abstract String shopOrderId();

    public abstract int modelType();
}
