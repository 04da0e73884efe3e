package com.zenlelix.frontend.http;

/**
 * What a download reports, on the main thread: progress as bytes in the file so far out of the
 * whole file, the finished file, or a failure (errorNo is the HTTP status, or 0).
 */
public abstract class HttpCallback<T> {
    public void onLoading(long max, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
