/*
 * Delivers a single login outcome as a LoginResult.
 */
package com.xd.sdk.taptap.wrapper;

public interface LoginCallbackWrapper {

    void onLoginResult(LoginResult result);

}
