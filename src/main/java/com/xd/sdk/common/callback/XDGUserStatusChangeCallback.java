/*
 * Callback for user status changes, with the status limited at compile time to the six UserStatus
 * constants by a source-retained IntDef.
 */
package com.xd.sdk.common.callback;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用户状态变化监听回调 <br>
 */
public interface XDGUserStatusChangeCallback {

    /**
     * 用户状态码
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            // The values run from 0 to 5 with no gaps. A new status needs both a constant and an
            // entry in this list, or lint will flag it where it is passed.
            UserStatus.LOGOUT,
            UserStatus.BIND,
            UserStatus.UNBIND,
            UserStatus.PROTOCOL_AGREED_AFTER_LOGOUT,
            UserStatus.CUSTOMER_NO_UNREAD_MESSAGE,
            UserStatus.CUSTOMER_HAS_UNREAD_MESSAGE,
    })
    @interface UserStatus {
        int LOGOUT = 0;
        int BIND = 1;

        int UNBIND = 2;

        int PROTOCOL_AGREED_AFTER_LOGOUT = 3;

        // 客服消息
        int CUSTOMER_NO_UNREAD_MESSAGE = 4;
        int CUSTOMER_HAS_UNREAD_MESSAGE = 5;
    }


    /**
     * 用户状态变化回调
     *
     * @param userStatus {@link UserStatus}
     */
    void userStatusChange(@UserStatus int userStatus, String message);
}
