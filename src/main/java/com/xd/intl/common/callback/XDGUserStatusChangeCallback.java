/*
 * Delivers user status changes as an int code plus a message; the nested UserStatus marker has
 * source retention, so it is dropped from compiled classes.
 */
package com.xd.intl.common.callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface XDGUserStatusChangeCallback {

    /**
     * @param status    {@link UserStatus}
     */
    void userStatusChange(@UserStatus int status, String message);

    @Retention(RetentionPolicy.SOURCE)
    @interface UserStatus {
    }
}
