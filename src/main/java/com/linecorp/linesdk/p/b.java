/*
 * Returns first when it is non-null, else second, which may itself be null.
 */
package com.linecorp.linesdk.p;

public final class b {
    public static <T> T a(T first, T second){
        if (first != null) {
            return first;
        }
        return second;
    }
}
