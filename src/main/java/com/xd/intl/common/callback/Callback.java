/*
 * Generic callback that hands back a result of type T together with an XDGError.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface Callback<T> {
    void onCallback(T result, XDGError error);
}
