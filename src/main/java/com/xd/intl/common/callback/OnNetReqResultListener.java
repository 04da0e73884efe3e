/*
 * Network request callback: HTTP code plus error on failure, typed result on success.
 */
package com.xd.intl.common.callback;

import androidx.annotation.NonNull;

import com.xd.intl.common.base.XDGError;

public interface OnNetReqResultListener<T> {
    void onFailure(int httpErrCode, @NonNull XDGError xdgError);
    void onSuccess(T t);
}
