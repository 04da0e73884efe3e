/*
 * Base sign-in task holding a fragment and a callback. Its login only signals signInStart, and
 * release nulls both references, so calling this login after release throws NullPointerException.
 */
package com.xd.intl.account.base;

import android.app.Fragment;

import com.xd.intl.account.callback.AuthorizationCallback;

public abstract class AbstractSignInTask implements ISignInTask {

    protected Fragment mFragment;
    protected AuthorizationCallback mCallback;

    public AbstractSignInTask(final Fragment fragment, final AuthorizationCallback callback) {
        mFragment = fragment;
        mCallback = callback;
    }

    @Override
    public void login() {
        mCallback.signInStart();
    }

    @Override
    public void release() {
        mCallback = null;
        mFragment = null;
    }
}
