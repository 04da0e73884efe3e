/*
 * Carries a login result: a generic payload of type T paired with an int callback code, both of
 * which can be read and replaced after construction. Because the class is Serializable, an
 * instance serializes only if its wrapper value is serializable too.
 */
package com.taptap.sdk.wrapper;

import com.tds.common.annotation.Keep;

import java.io.Serializable;

@Keep
public class LoginWrapperBean<T> implements Serializable {
    private T wrapper;
    private int loginCallbackCode;

    public LoginWrapperBean(T wrapper, int loginCallbackCode) {
        this.wrapper = wrapper;
        this.loginCallbackCode = loginCallbackCode;
    }

    /**
     * Leaves wrapper null, for results that carry only a code.
     */
    public LoginWrapperBean(int loginCallbackCode) {
        this.loginCallbackCode = loginCallbackCode;
    }

    public int getLoginCallbackCode() {
        return loginCallbackCode;
    }

    public T getWrapper() {
        return wrapper;
    }

    public void setLoginCallbackCode(int loginCallbackCode) {
        this.loginCallbackCode = loginCallbackCode;
    }

    public void setWrapper(T wrapper) {
        this.wrapper = wrapper;
    }
}
