/*
 * Observer whose callbacks only write a debug log line when EnvHelper reports that debug logging
 * is enabled. It does nothing with the value or the error, so any behaviour beyond logging has to
 * come from overriding these callbacks.
 */
package com.xd.intl.common.model;

import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import io.reactivex.observers.DisposableObserver;

public class DisposableObserverWrapper<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T data) {
        if(EnvHelper.isLogDebuggable()) {
            TDSLogger.d("DisposableObserverWrapper onNext().");
        }
    }

    @Override
    public void onError(Throwable e) {
        if(EnvHelper.isLogDebuggable()) {
            TDSLogger.d("DisposableObserverWrapper onError() e: "+e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        if(EnvHelper.isLogDebuggable()) {
            TDSLogger.d("DisposableObserverWrapper onComplete().");
        }
    }
}
