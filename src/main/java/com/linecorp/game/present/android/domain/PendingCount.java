package com.linecorp.game.present.android.domain;

/**
 * How many presents wait to be accepted, from users and from the admin.
 */
public class PendingCount {
    /**
     * Set only reflectively, as by Gson; a field missing from the reply stays 0.
     */
    private int user;
    private int admin;

    public int getUser() {
        return user;
    }

    public int getAdmin() {
        return admin;
    }
}
