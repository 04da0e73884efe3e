/*
 * Receives anti-addiction events as a code plus a data map.
 */
package com.xd.sdk.taptap.wrapper;

import java.util.Map;

public interface AntiAddictionCallback {

    void onCallback(AntiAddictionCode code, Map<String, ? extends Object> data);

}
