/*
 * Two boxed Double counts, user and admin, with plain accessors; an unset count stays null rather
 * than 0.
 */
package com.linecorp.game.authadapter.android.domain;

public class InnerPendingCount {
    private Double user;
    private Double admin;

    public Double getUser() {
        return user;
    }

    public void setUser(Double user) {
        this.user = user;
    }

    public Double getAdmin() {
        return admin;
    }

    public void setAdmin(Double admin) {
        this.admin = admin;
    }
}
