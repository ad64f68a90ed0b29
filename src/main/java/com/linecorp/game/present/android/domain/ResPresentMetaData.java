/*
 * Reply envelope whose data is a list of PresentMeta, usable as R in makeListener, with the
 * content type T chosen by the caller.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import java.util.List;

public class ResPresentMetaData<T> implements HasData<List<PresentMeta<T>>> {
    private List<PresentMeta<T>> data;

    public List<PresentMeta<T>> getData() {
        return data;
    }
}
