/*
 * Contract for one provider's sign-in: start login, receive the activity result, release
 * resources.
 */
package com.xd.intl.account.base;

import android.content.Intent;

public interface ISignInTask {

    /**
     * 开始登录
     */
    void login();

    /**
     * 释放资源
     */
    void release();

    /**
     * 跳转到登录完成后的结果回调
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
