package com.appsflyer.internal;

/**
 * XORs individually-marked byte positions in-place using a single shared key.
 */
public class dd {
    public static void AFInAppEventType(byte[] data, byte key, long mask) {
        for (int i = 0; i < data.length; i++) {
            // Java masks the shift count to six bits, so position 64 reuses bit 0.
            if ((mask & (1L << i)) != 0L) {
                data[i] ^= key;
            }
        }
    }
}
