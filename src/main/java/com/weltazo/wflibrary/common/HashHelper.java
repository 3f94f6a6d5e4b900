/*
 * Produces the lowercase hexadecimal SHA-1 digest of a string's UTF-8 bytes, or null when the
 * algorithm or the encoding is unavailable.
 */
package com.weltazo.wflibrary.common;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {
    public static final String LOG_TAG = HashHelper.class.getSimpleName();

    /**
     * A 20-byte digest yields 40 characters; a null text throws NullPointerException at getBytes.
     */
    public static String getHash(String text) {
        return convertToHex(getHashToBytes(text));
    }

    private static byte[] getHashToBytes(String text) {

        MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA-1");

            byte[] bytes = text.getBytes("UTF-8");
            md.update(bytes, 0, bytes.length);

        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "Encoding algorithm was not found: " + e.getMessage());
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Unsupported Encoding: " + e.getMessage());
            return null;
        }
        return md.digest();
    }

    private static String convertToHex(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            // The byte is sign-extended to int before the shift, so the mask is needed. For 0xA3
            // (-93), the shift gives 0x0FFFFFFA, which masks to 0xA and is written as 'a'.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;

            // high nibble first, then low nibble
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));

                // The loop runs exactly twice, because two_halfs is tested at 0 and then at 1.
                halfbyte = data[i] & 0x0F;

            } while (two_halfs++ < 1);

        }

        return buf.toString();
    }
}
