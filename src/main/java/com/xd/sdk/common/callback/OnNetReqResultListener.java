/*
 * Success and failure listener contract pairing an integer error code with its XDGError.
 */
package com.xd.sdk.common.callback;

import com.xd.intl.common.base.XDGError;

public interface OnNetReqResultListener<T> {
    void onSuccess(T data);

    void onFailure(int errorCode, XDGError error);
}
