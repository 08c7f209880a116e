/*
 * Mutable holder for home screen state: a busy flag plus e-mail, password and code strings,
 * starting as false and empty.
 */
package com.c4m.verylastroom.activities;

public final class HomeState {
    final HomeActivity activity;
    public boolean busy;
    public String email;
    public String password;
    public String code;

    public HomeState(HomeActivity activity) {
        this.activity = activity;
        this.busy = false;
        this.email = "";
        this.password = "";
        this.code = "";
    }
}
