/*
 * Runs a Feistel transform on two 32-bit halves using a subkey array and four byte-indexed lookup
 * tables, and writes the two result words to out. For decryption it reverses the subkeys in place
 * before the rounds and reverses them back afterwards.
 */
package com.appsflyer.internal;

/**
 * Blowfish-style Feistel block processing over a subkey array and four S-boxes.
 */
public final class cy {

    /**
     * This is the round function: the word's bytes, from high to low, index tables 0 to 3, and the
     * lookups are combined as add, xor, add with int wraparound.
     */
    private static int AFInAppEventParameterName(int word, int[][] m) {
        return ((m[0][word >>> 24]
                + m[1][(word >>> 16) & 0xFF]) ^ m[2][(word >>> 8) & 0xFF])
                + m[3][word & 0xFF];
    }

    public static void AFInAppEventType(int in0, int in1, boolean encrypt, int rounds,
                                        int[] matrixA, int[][] matrixB, int[] out) {
        // Decryption runs the subkeys in reverse order
        if (!encrypt) {
            AFInAppEventType(matrixA);
        }

        int state0 = in0;
        int state1 = in1;
        int round = 0;
        while (round < rounds) {
            // Each round reads subkey matrixA[round], so rounds must not exceed matrixA.length.
            int mixed = state0 ^ matrixA[round];
            state0 = state1 ^ AFInAppEventParameterName(mixed, matrixB);
            state1 = mixed;
            round++;
        }

        int secondLast = matrixA.length - 2;
        int last = matrixA.length - 1;
        int outA = state0 ^ matrixA[secondLast];
        int outB = state1 ^ matrixA[last];

        // Restore the original subkey order
        if (!encrypt) {
            AFInAppEventType(matrixA);
        }

        // The halves are written swapped, which undoes the swap left by the last round.
        out[0] = outB;
        out[1] = outA;
    }

    private static void AFInAppEventType(int[] arr) {
        int half = arr.length / 2;
        int i = 0;
        while (i < half) {
            int tmp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = tmp;
            i++;
        }
    }
}
