/*
 * Immutable AutoValue friends page, so start 11 with display 10 covers the 11th through 20th
 * friends.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

/**
 * A page of friends; start is 1-based.
 */
@AutoValue
public abstract class LGGetFriendsRequestModel {
    public static LGGetFriendsRequestModel create(int start, int display) {
        return new AutoValue_LGGetFriendsRequestModel(start, display);
    }

    public abstract int start();

    public abstract int display();
}
