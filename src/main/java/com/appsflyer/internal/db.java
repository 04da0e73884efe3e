/*
 * Builds four longs: element 0 packs high over low as unsigned 32-bit halves, and each later
 * element mixes its predecessor with its index.
 */
package com.appsflyer.internal;

/**
 * Seeds a four-word state from two input integers.
 */
public final class db {

    static long[] valueOf(int high, int low) {
        long[] state = new long[4];
        state[0] = (high & 4294967295L) << 32 | (low & 4294967295L);

        for (int i = 1; i < 4; ++i) {
            long prev = state[i - 1];
            state[i] = ((prev ^ prev >> 30) * 1812433253L + (long) i);
        }

        return state;
    }
}
