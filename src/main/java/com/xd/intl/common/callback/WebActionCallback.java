/*
 * Callback for a web page action, given a code and an optional parameter map.
 */
package com.xd.intl.common.callback;

import androidx.annotation.Nullable;

import java.util.Map;

public interface WebActionCallback {
    void onAction(int actionCode, @Nullable Map<String, ?> paraMap);
}
