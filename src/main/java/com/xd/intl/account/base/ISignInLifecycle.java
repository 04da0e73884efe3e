/*
 * Start and destroy hooks for a sign-in component's lifecycle.
 */
package com.xd.intl.account.base;

public interface ISignInLifecycle {

    void start();

    void destroy();
}
