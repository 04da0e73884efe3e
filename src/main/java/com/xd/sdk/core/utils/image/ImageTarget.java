/*
 * Receives an untyped result through one onResult callback.
 */
package com.xd.sdk.core.utils.image;

public interface ImageTarget {
    void onResult(Object result);
}
