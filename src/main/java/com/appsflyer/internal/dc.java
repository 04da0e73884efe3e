/*
 * Builds the AES S-box, inverse S-box, InvMixColumns tables and round constants once in a static
 * initializer. valueOf(byte[], int) uses these tables to expand a 16-byte key and then hands the
 * expanded key to a private converter. The converter reverses the round order and applies
 * InvMixColumns through the tables. A separate helper splits a word into 2-bit fields.
 */
package com.appsflyer.internal;

/**
 * AES block-cipher primitives backed by precomputed lookup tables.
 */
public final class dc {

    // Forward S-Box
    private static byte[] AFVersionDeclaration = new byte[256];

    // Inverse S-Box
    static final byte[] AFInAppEventType = new byte[256];

    // Inverse MixColumns tables, indexed by S-Box output
    static final int[] valueOf = new int[256];
    static final int[] AFKeystoreWrapper = new int[256];
    static final int[] AFInAppEventParameterName = new int[256];
    static final int[] values = new int[256];

    // Round constants
    private static int[] AppsFlyer2dXConversionCallback = new int[10];

    static {
        // p walks every nonzero field element as successive powers of 3 while q tracks its
        // inverse, so the loop fills 255 entries and stops when p returns to 1.
        byte p = 1, q = 1;

        // Generate S-Box
        do {
            // Multiply p by 3
            p = (byte) (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0));

            // Divide q by 3 (multiply by reciprocal)
            q ^= (byte) (q << 1);
            q ^= (byte) (q << 2);
            q ^= (byte) (q << 4);
            q ^= ((q & 0x80) != 0) ? 0x09 : 0;

            // Compute S-Box value
            int qi = q & 0xFF;
            AFVersionDeclaration[p & 0xFF] = (byte) (0x63 ^ q ^ ((qi << 1) | (qi >> 7))
                    ^ ((qi << 2) | (qi >> 6)) ^ ((qi << 3) | (qi >> 5))
                    ^ ((qi << 4) | (qi >> 4)));
        } while (p != 1);

        // Zero has no inverse and is never reached by the loop, so its entry is set directly.
        AFVersionDeclaration[0] = 0x63;

        // Generate inverse S-Box and inverse MixColumns tables
        for (int i = 0; i < 256; i++) {
            int s = AFVersionDeclaration[i] & 0xFF;
            AFInAppEventType[s] = (byte) i;

            int s2 = i << 1;
            // Xor with 0x11B reduces modulo the AES polynomial, which keeps each doubled value
            // below 256.
            if (s2 >= 256) s2 ^= 0x11B;
            int s4 = s2 << 1;
            if (s4 >= 256) s4 ^= 0x11B;
            int s8 = s4 << 1;
            if (s8 >= 256) s8 ^= 0x11B;
            // s9 is 9·i, so the four bytes of word are 14·i, 9·i, 13·i and 11·i; for i = 1 the
            // word is 0x0E090D0B.
            int s9 = s8 ^ i;

            // Coefficients 0x0E, 0x09, 0x0D, 0x0B
            int word = ((s2 ^ s4 ^ s8) << 24) | (s9 << 16) | ((s9 ^ s4) << 8) | (s9 ^ s2);
            // Entries are stored at the S-box output s, so a lookup at S[b] yields the products of
            // b itself.
            valueOf[s] = word;
            // The other three tables hold the same word rotated right by 8, 16 and 24 bits, one
            // table per byte position.
            AFKeystoreWrapper[s] = (word << 24) | (word >>> 8);
            AFInAppEventParameterName[s] = (word << 16) | (word >>> 16);
            values[s] = (word << 8) | (word >>> 24);
        }

        // Generate round constants
        AppsFlyer2dXConversionCallback[0] = 0x1000000;
        int r = 1;
        // Doubling in the field gives 0x02 through 0x80, then 0x1B and 0x36 for the last two
        // constants.
        for (int i = 1; i < 10; i++) {
            r <<= 1;
            if (r >= 256) r ^= 0x11B;
            AppsFlyer2dXConversionCallback[i] = r << 24;
        }
    }

    /**
     * Turns an expanded key into the decryption schedule: reversed round order
     * with InvMixColumns applied to the inner round keys.
     */
    private static int[] AFInAppEventParameterName(byte[] keyBytes, int[] w, int rounds) throws IllegalArgumentException {
        if (keyBytes.length != 16) throw new IllegalArgumentException();

        int[] dk = new int[4 * (rounds + 1)];
        int base = rounds * 4;
        dk[0] = w[base++];
        dk[1] = w[base++];
        dk[2] = w[base++];
        dk[3] = w[base];

        // j starts at the second-to-last round key and steps back eight after each four reads;
        // with rounds = 10 it reads w[36..39] first and w[4..7] last, leaving j at 0.
        int i = 4, j = rounds * 4 - 4;
        for (int r = 1; r < rounds; r++) {
            int w0 = w[j++];
            // Passing each byte through the S-box first cancels the tables' S-box indexing, so t0
            // is InvMixColumns applied to w0.
            int t0 = valueOf[AFVersionDeclaration[w0 >>> 24] & 0xFF]
                    ^ AFKeystoreWrapper[AFVersionDeclaration[(w0 >>> 16) & 0xFF] & 0xFF]
                    ^ AFInAppEventParameterName[AFVersionDeclaration[(w0 >>> 8) & 0xFF] & 0xFF]
                    ^ values[AFVersionDeclaration[w0 & 0xFF] & 0xFF];
            dk[i++] = t0;

            int w1 = w[j++];
            int t1 = valueOf[AFVersionDeclaration[w1 >>> 24] & 0xFF]
                    ^ AFKeystoreWrapper[AFVersionDeclaration[(w1 >>> 16) & 0xFF] & 0xFF]
                    ^ AFInAppEventParameterName[AFVersionDeclaration[(w1 >>> 8) & 0xFF] & 0xFF]
                    ^ values[AFVersionDeclaration[w1 & 0xFF] & 0xFF];
            dk[i++] = t1;

            int w2 = w[j++];
            int t2 = valueOf[AFVersionDeclaration[w2 >>> 24] & 0xFF]
                    ^ AFKeystoreWrapper[AFVersionDeclaration[(w2 >>> 16) & 0xFF] & 0xFF]
                    ^ AFInAppEventParameterName[AFVersionDeclaration[(w2 >>> 8) & 0xFF] & 0xFF]
                    ^ values[AFVersionDeclaration[w2 & 0xFF] & 0xFF];
            dk[i++] = t2;

            int w3 = w[j++];
            int t3 = valueOf[AFVersionDeclaration[w3 >>> 24] & 0xFF]
                    ^ AFKeystoreWrapper[AFVersionDeclaration[(w3 >>> 16) & 0xFF] & 0xFF]
                    ^ AFInAppEventParameterName[AFVersionDeclaration[(w3 >>> 8) & 0xFF] & 0xFF]
                    ^ values[AFVersionDeclaration[w3 & 0xFF] & 0xFF];
            dk[i++] = t3;

            j -= 8;
        }

        // The original cipher key words become the final round key.
        dk[i++] = w[j++];
        dk[i++] = w[j++];
        dk[i++] = w[j++];
        dk[i] = w[j];

        return dk;
    }

    /**
     * Expands a 16-byte key and returns the decryption round-key schedule.
     */
    static int[] valueOf(byte[] keyBytes, int rounds) throws IllegalArgumentException {
        if (keyBytes.length != 16) throw new IllegalArgumentException();

        // rounds is not checked; above 10 the expansion runs out of round constants and throws
        // ArrayIndexOutOfBoundsException.
        int[] w = new int[4 * (rounds + 1)];
        for (int i = 0, j = 0; i < 4; i++) {
            // The top byte needs no 0xFF mask because shifting left by 24 drops its sign-extended
            // bits.
            w[i] = (keyBytes[j++] << 24)
                    | ((keyBytes[j++] & 0xFF) << 16)
                    | ((keyBytes[j++] & 0xFF) << 8)
                    | (keyBytes[j++] & 0xFF);
        }

        int rndCount = 0, rconIndex = 0, i = 4;
        while (i < w.length) {
            int temp = w[i - 1];
            if (rndCount == 0) {
                // Every fourth word is rotated left one byte, substituted through the S-box and
                // xored with the next round constant.
                temp = ((AFVersionDeclaration[temp >>> 16 & 0xFF] << 24)
                        | ((AFVersionDeclaration[(temp >>> 8) & 0xFF] & 0xFF) << 16)
                        | ((AFVersionDeclaration[temp & 0xFF] & 0xFF) << 8)
                        | (AFVersionDeclaration[temp >>> 24] & 0xFF)) ^ AppsFlyer2dXConversionCallback[rconIndex++];
                rndCount = 4;
            }
            w[i] = w[i - 4] ^ temp;
            i++;
            rndCount--;
        }

        return AFInAppEventParameterName(keyBytes, w, rounds);
    }

    /**
     * Splits each byte of a word, lowest first, into its four 2-bit fields.
     */
    public static byte[][] values(int word) {
        byte[][] result = new byte[4][];
        // x << 3 is the byte's bit offset; for word 0x1B the first row is {3, 2, 1, 0}, low bits
        // first.
        for (byte x = 0; x < 4; x = (byte) (x + 1)) {
            result[x] = new byte[] {
                (byte) ((word >>> (x << 3)) & 0x3),
                (byte) ((word >>> (x << 3) + 2) & 0x3),
                (byte) ((word >>> (x << 3) + 4) & 0x3),
                (byte) ((word >>> (x << 3) + 6) & 0x3)
            };
        }
        return result;
    }
}
