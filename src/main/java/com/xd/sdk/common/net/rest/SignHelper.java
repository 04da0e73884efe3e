/*
 * Builds the values used to sign REST requests. createToken signs a fixed-order description of a
 * request with HMAC-SHA1 under the app key and returns it as a MAC authorization string, using
 * random with the shared SecureRandom for its nonce. md5 turns a string's UTF-8 digest into
 * lowercase hex through encodeHex.
 */
package com.xd.sdk.common.net.rest;

import android.text.TextUtils;
import android.util.Base64;

import com.xd.sdk.core.log.XDLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignHelper {
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Shared generator that createToken passes into random; the random method's parameter of the
     * same name shadows it.
     */
    private final static Random random = new SecureRandom();

    /**
     * ts is the server time cut to whole seconds, so 12345678 ms gives 12345. The same ts and
     * nonce go into both the signed text and the returned header. Returns null when anything in
     * the try throws, for example a null xdAppKey failing at getBytes.
     */
    public static String createToken(String method, String path, String hostName, int port, String xdAppId, String xdAppKey, long serverTimeMillis) {
        String xdSign = null;
        long ts = serverTimeMillis / 1000;
        String randomStr = random(9,0,0,true,true,null,random);
        // The signed text is six newline-terminated lines: seconds, nonce, method, path, host,
        // port.
        String normalized = String.format(Locale.ENGLISH,"%d\n%s\n%s\n%s\n%s\n%d\n", ts, randomStr, method,
                path, hostName,port);
        try {
            String algorithm = "HmacSHA1";
            SecretKeySpec signingKey = new SecretKeySpec(xdAppKey.getBytes(), algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8));
            byte[] b64 = Base64.encode(rawHmac, Base64.NO_WRAP);
            String macValue = new String(b64, StandardCharsets.UTF_8);
            xdSign = "MAC" + " id=\"" + xdAppId + "\",ts=\"" + ts + "\",nonce=\"" + randomStr + "\",mac=\"" + macValue + "\"";
        } catch (Exception ex) {
            XDLogger.e("sign create error: " + ex);
        }
        return xdSign;
    }

    /**
     * Always converts exactly 16 bytes into 32 chars, which matches the MD5 digest length. The
     * masks undo sign extension: byte -1 gives 240 & -1 = 240, shifted to 15, then 15 & -1 = 15,
     * so it becomes "ff".
     */
    private static char[] encodeHex(byte[] data) {
        int dataLen = 16;
        int l = dataLen * 2;
        char[] out = new char[l];
        int i = 0;
        for (int j = 0; i < dataLen; ++i) {
            out[j++] = HEX_CHARS[(240 & data[i]) >>> 4];
            out[j++] = HEX_CHARS[15 & data[i]];
        }
        return out;
    }


    /**
     * Null or empty input returns an empty string without hashing. It also returns empty if MD5 is
     * unavailable.
     */
    public static String md5(final String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            return new String(encodeHex(messageDigest));
        } catch (NoSuchAlgorithmException e) {
            XDLogger.e("sign md5 error: " + e);
        }
        return "";
    }

    /**
     * Fills the buffer from the last index downward, because count is decremented in the loop test
     * and then used as the index. Any rejected draw increments count so the same slot is drawn
     * again.
     */
    public static String random(int count, int start, int end, boolean letters, boolean numbers,
                                char[] chars, Random random) {
        if (count == 0) {
            return "";
        } else if (count < 0) {
            throw new IllegalArgumentException(
                    "Requested random string length " + count + " is less than 0.");
        }
        // With no range given, the draw spans ' ' up to 'z' (gap 91), so createToken's call keeps
        // only ASCII letters and digits. With neither letters nor numbers wanted, the draw spans
        // every char value instead.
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
            if (letters && Character.isLetter(ch)
                    || numbers && Character.isDigit(ch)
                    || !letters && !numbers) {
                // A low surrogate drawn at a non-zero index is kept, and a random high surrogate
                // is put in the slot before it. At index 0 there is no slot before it, so it is
                // redrawn.
                if (ch >= 56320 && ch <= 57343) {
                    if (count == 0) {
                        count++;
                    } else {
                        buffer[count] = ch;
                        count--;
                        buffer[count] = (char) (55296 + random.nextInt(128));
                    }
                } else if (ch >= '\uD800' && ch <= '\uDB7F') {
                    if (count == 0) {
                        count++;
                    } else {
                        buffer[count] = (char) (56320 + random.nextInt(128));
                        count--;
                        buffer[count] = ch;
                    }
                } else if (ch >= '\uDB80' && ch <= '\uDBFF') {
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
