package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

/**
 * Reports binding as a boolean flag together with an XDGError for details.
 */
public interface XDGBindResultCallback {
    /**
     * 绑定结果回调
     *
     * @param isSuccess 是否成功
     * @param xdgError  错误信息
     */
    void onBindResult(boolean isSuccess, XDGError xdgError);
}
