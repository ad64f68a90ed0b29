package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import java.util.List;

/**
 * An answer generic in T that passes T down, so every InnerPresentMeta in its data list shares the
 * caller's choice of type.
 */
public class InnerResPresentMetaData<T> extends InnerResBase implements HasData<List<InnerPresentMeta<T>>> {
    private List<InnerPresentMeta<T>> data;

    public List<InnerPresentMeta<T>> getData() {
        return data;
    }
}
