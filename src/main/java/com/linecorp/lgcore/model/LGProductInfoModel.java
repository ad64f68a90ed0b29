/*
 * Immutable value with the price details of one product, where price and displayPrice are both
 * kept as strings; typeToken exposes the generated class for building instances from a Type.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import java.lang.reflect.Type;

@AutoValue
public abstract class LGProductInfoModel {
    public static LGProductInfoModel create(String productId, String currency, String price, String displayPrice) {
        return new AutoValue_LGProductInfoModel(productId, currency, price, displayPrice);
    }

    public abstract String productId();

    public abstract String currency();

    public abstract String price();

    public abstract String displayPrice();

    /**
     * Returns the concrete AutoValue class because the abstract type has no constructor, so code
     * that creates instances from a Type can only build this subclass.
     */
    public static Type typeToken() {
        return AutoValue_LGProductInfoModel.class;
    }
}
