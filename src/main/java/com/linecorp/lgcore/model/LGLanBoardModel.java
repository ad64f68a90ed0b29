package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

/**
 * A board to show: "help", "terms" or "notice", an optional document id and title.
 */
@AutoValue
public abstract class LGLanBoardModel {
    /**
     * AutoValue rejects null for every field, including the optional id and title.
     */
    public static LGLanBoardModel create(String category, String id, String title) {
        return new AutoValue_LGLanBoardModel(category, id, title);
    }

    public abstract String category();

    public abstract String id();

    public abstract String title();
}
