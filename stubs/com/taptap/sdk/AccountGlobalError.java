package com.taptap.sdk;

/** Stand-in for the maker's SDK 3 login error. */
public class AccountGlobalError extends Exception {
    public AccountGlobalError(String message) {
        super(message);
    }
}
