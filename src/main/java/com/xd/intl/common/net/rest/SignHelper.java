/*
 * Builds request signatures and hashes with the platform crypto APIs. createToken draws a
 * nine-character alphanumeric nonce from random, signs a newline-joined request description with
 * HMAC-SHA1 and returns a MAC-style authorization string. md5 hashes text and turns the 16-byte
 * digest into lowercase hex through encodeHex and HEX_CHARS. The static SecureRandom is shared by
 * all calls.
 */
package com.xd.intl.common.net.rest;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignHelper {
    /**
     * Shared by every createToken call for its nonce; SecureRandom keeps the nonce hard to
     * predict.
     */
    private static final Random random = new SecureRandom();
    /**
     * Lowercase hex digits, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_CHARS;

    static {
        HEX_CHARS = new char[]{
                '0', '1', '2', '3','4', '5', '6', '7','8', '9', 'a', 'b','c', 'd', 'e', 'f'
        };
    }

    /**
     * Each of the six fields, including the last, ends with a newline. For GET /a on host h and
     * port 443 the signed text is "<ts>\n<nonce>\nGET\n/a\nh\n443\n", and any change to the field
     * order or separators changes the signature. The timestamp is in seconds. Any failure, such as
     * a null key, is printed and null is returned instead of a header.
     */
    public static String createToken(String method, String path, String domain, int port, String macId, String key) {
        long timeStamp = System.currentTimeMillis() / 1000;
        // Passing 0 for both start and end, with letters and numbers both set, limits the draw to
        // characters 32 to 122 that are letters or digits. The nonce is therefore nine characters
        // from A-Z, a-z and 0-9.
        String nonce = random(9, 0, 0, true, true, null, random);
        String raw = String.format(Locale.ENGLISH, "%d\n%s\n%s\n%s\n%s\n%d\n", timeStamp, nonce, method, path, domain, port);
        String signature;
        String authorization = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    key.getBytes(),
                    "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            byte[] result = mac.doFinal(raw.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line so it can sit inside the quoted header
            // value.
            signature = new String(Base64.encode(result, Base64.NO_WRAP), StandardCharsets.UTF_8);
            authorization = "MAC id=\"" + macId + "\","
                    + "ts=\"" + timeStamp + "\","
                    + "nonce=\"" + nonce + "\","
                    + "mac=\"" + signature + "\"";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authorization;
    }

    /**
     * Expects at least 16 input bytes and always writes exactly 32 characters, two per byte with
     * the high nibble first; an MD5 digest is exactly this size.
     */
    private static char[] encodeHex (byte[] arr) {
        int l = 0x20;
        char[] rst = new char[l];
        char[] tab = HEX_CHARS;
        int i = 0 ;
        int j = 0 ;
        while(i < l) {
            byte a = arr[j++];
            // The mask is needed because a negative byte is sign-extended before the shift. For
            // 0xA7 it leaves 10, giving 'a', and the low nibble then gives '7'.
            rst[i++] = tab[(a >>> 0x4) & 0x0F];
            rst[i++] = tab[a & 0x0F];
        }
        return rst;
    }

    public static String md5(String input) {
        // Null or empty input returns an empty string rather than the hash of empty text.
        if (TextUtils.isEmpty(input)) return "";
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            return new String(encodeHex(md5));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fills buffer from its end toward index 0 and retries a position, through count++, whenever a
     * drawn character is rejected, so it loops until count characters are accepted. When chars is
     * null, characters come from start to end-1; otherwise the drawn numbers are indexes into
     * chars.
     */
    public static String random(int count, int start, int end, boolean letters, boolean numbers,
                                char[] chars, Random random) {
        if (count == 0) {
            return "";
        } else if (count < 0) {
            throw new IllegalArgumentException("Requested random string length " + count + " is less than 0.");
        }

        // With no range given, the default is ' ' (32) to 'z' (122); when neither letters nor
        // digits are requested, any char value is allowed.
        if (start == 0 && end == 0) {
            end = 'z' + 1;
            start = ' ';
            if (!letters && !numbers) {
                start = 0;
                end = Integer.MAX_VALUE;
            }
        }

        char[] buffer = new char[count];
        int gap = end - start;

        while (count-- != 0) {
            char ch;
            if (chars == null) {
                ch = (char) (random.nextInt(gap) + start);
            } else {
                ch = chars[random.nextInt(gap) + start];
            }
            if ((letters && Character.isLetter(ch)) || (numbers && Character.isDigit(ch))
                    || (!letters && !numbers)) {
                // Surrogates are written in pairs so the result stays valid UTF-16: a low
                // surrogate goes in the current slot and a random high surrogate goes in the slot
                // before it. At the last slot (count 0) there is no room for a pair, so the draw
                // is retried.
                if (ch >= 56320 && ch <= 57343) {
                    if (count == 0) {
                        count++;
                    } else {
                        // low surrogate, insert high surrogate after putting it in
                        buffer[count] = ch;
                        count--;
                        buffer[count] = (char) (55296 + random.nextInt(128));
                    }
                } else if (ch >= 55296 && ch <= 56191) {
                    if (count == 0) {
                        count++;
                    } else {
                        // high surrogate, insert low surrogate before putting it in
                        buffer[count] = (char) (56320 + random.nextInt(128));
                        count--;
                        buffer[count] = ch;
                    }
                } else if (ch >= 56192 && ch <= 56319) {
                    // private high surrogate, skip it
                    count++;
                } else {
                    buffer[count] = ch;
                }
            } else {
                count++;
            }
        }
        return new String(buffer);
    }
}
