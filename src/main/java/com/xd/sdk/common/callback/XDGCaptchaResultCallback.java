package com.xd.sdk.common.callback;

import com.xd.intl.common.base.XDGError;

/**
 * 人机验证回调
 */
public interface XDGCaptchaResultCallback {
    /**
     * 验证回调
     * @param token 验证通过获取的token
     * @param error  验证失败的错误提示
     */
    void onResult(String token, XDGError error);
}
