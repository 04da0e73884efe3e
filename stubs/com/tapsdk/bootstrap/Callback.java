package com.tapsdk.bootstrap;

/** Stand-in for the maker's SDK 3 answer to a login started through TapBootstrap. */
public interface Callback<T> {
    void onSuccess(T result);

    void onFail(Throwable error);
}
