/*
 * Abstract Callback with an optional onStart hook that does nothing unless overridden.
 */
package com.xd.intl.common.callback;

public abstract class CallbackStub<T> implements Callback<T>{

    public void onStart() {

    }

}
