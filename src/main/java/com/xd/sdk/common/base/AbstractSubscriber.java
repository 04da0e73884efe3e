/*
 * Adapts an RxJava observer to the SDK Callback, so each item or error arrives as one
 * onCallback(result, error) call with the other argument null. An XDGError passes through
 * unchanged. An IOException becomes a localized network message, and any other throwable's message
 * is wrapped in a new XDGError. onComplete is empty, so completion alone never reaches the
 * callback.
 */
package com.xd.sdk.common.base;

import androidx.annotation.NonNull;

import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.LifeUtil;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

public class AbstractSubscriber<T> extends DisposableObserver<T> {
    public static final int COMMON_ERROR = 1028;
    private final Callback<T> mCallback;

    public AbstractSubscriber(Callback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a CallbackStub has a start hook; a plain Callback gets no notice here.
        if (mCallback instanceof CallbackStub) {
            ((CallbackStub) mCallback).onStart();
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        XDLogger.e(e.getMessage());
        // The early return keeps an XDGError from being rewrapped under code 60001.
        if (e instanceof XDGError) {
            final XDGError xdgError = (XDGError) e;
            if (mCallback != null) {
                mCallback.onCallback(null, xdgError);
            }
            return;
        }

        String msg;
        if (e instanceof IOException) {
            msg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
            // In the CN region a fixed Chinese text replaces the resource string.
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                msg = "网络错误，请稍后重试";
            }
        } else {
            msg = e.getMessage();
        }

        if (mCallback != null) {
            mCallback.onCallback(null, new XDGError(60001, msg));
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        if (mCallback != null) {
            mCallback.onCallback(t, null);
        }
    }

    @Override
    public void onComplete() {

    }
}
