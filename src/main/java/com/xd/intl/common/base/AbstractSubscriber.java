/*
 * Adapts an RxJava observer to the SDK's Callback. Each emitted item reaches onCallback with a
 * null error, and each failure reaches it as an XDGError with a null result. Completion is
 * ignored, and a callback that is a CallbackStub is also told when the subscription starts.
 */
package com.xd.intl.common.base;

import androidx.annotation.NonNull;

import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

public class AbstractSubscriber<T> extends DisposableObserver<T> {

    /**
     * Code given to every failure that was not already an XDGError.
     */
    public static final int COMMON_ERROR = 1028;
    private final Callback<T> mCallback;

    public AbstractSubscriber(Callback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCallback instanceof CallbackStub) {
            ((CallbackStub) mCallback).onStart();
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(@NonNull Throwable e) {
        XDLogger.e(e.getMessage());
        // An XDGError passes through unchanged and keeps its own code. Any other throwable is
        // wrapped with COMMON_ERROR.
        if (e instanceof XDGError) {
            if (mCallback != null) {
                mCallback.onCallback(null, (XDGError) e);
            }
        } else {
            String error = null;

            // Network I/O failures get a localized retry message from resources, which is replaced
            // by fixed Chinese text when the configured region is CN. Other throwables keep their
            // own message, which may be null.
            if (e instanceof IOException) {
                error = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                    error = "网络错误，请稍后重试";
                }
            } else {
                error = e.getMessage();
            }

            if (mCallback != null) {
                mCallback.onCallback(null, new XDGError(COMMON_ERROR, error));
            }
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        if (mCallback != null) {
            mCallback.onCallback(t, null);
        }
    }
}
