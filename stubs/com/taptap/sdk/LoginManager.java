package com.taptap.sdk;

/** Stand-in for the maker's SDK 3 login settings: keeps whether the next login is pre-approved. */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private volatile boolean preApproved;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setPreApproved(boolean preApproved) {
        this.preApproved = preApproved;
    }
}
